/*
 * Runs a single OneStore payment inside its own activity. onCreate creates an IapPlugin, reads the
 * app ID, product ID and transaction ID from the launching intent and sends the payment request.
 * Whether the plugin answers with a response or an error, the outcome is serialized to JSON and
 * sent as a local broadcast with RESPONSE_ACTION before the activity finishes. onDestroy exits the
 * plugin and then nulls references held inside it through reflection.
 */
package com.pridalio.android.iap.onestore.v16.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.helper.PaymentParams;
import com.skplanet.dodo.pdu.Response;
import com.pridalio.android.LocalBroadcastManager;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.onestore.v16.helper.IapHelper2;
import com.pridalio.android.iap.onestore.v16.helper.ReflectionUtil;
import com.pridalio.android.iap.onestore.v16.helper.ResponseJsonConverter;
import com.pridalio.android.util.Validate;

import java.lang.reflect.Field;
import java.util.Stack;

/**
 * <p>
 * This activity proxies the purchase request and its result.
 * What this does following.
 * <ul>
 * <li> Send the OneStore payment request.
 * <li> Notify the purchase result.
 * <li> Finish.
 * </ul>
 * </p>
 */
public class ProxyPurchaseActivity extends Activity {

    static final String TAG = "ProxyPurchaseActivity";

    /**
     * Receivers listen for this action through LocalBroadcastManager; the response JSON sits under
     * EXTRA_RESULT_DATA, which is absent when sendResult gets null.
     */
    static final String RESPONSE_ACTION = "proxy_one_store_purchase_activity_response_intent_action";

    /**
     * Intent extra keys the launcher must fill; onCreate checks all three with
     * Validate.notNullOrEmpty before starting the payment.
     */
    static final String EXTRA_APP_ID = "key_app_id";
    static final String EXTRA_PRODUCT_ID = "key_product_id";
    static final String EXTRA_TID = "key_tid";

    static final String EXTRA_RESULT_DATA = "key_result_data";

    @Nullable
    private IapPlugin plugin;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        plugin = createPlugin();

        Intent data = getIntent();

        String appId = data.getStringExtra(EXTRA_APP_ID);
        String productId = data.getStringExtra(EXTRA_PRODUCT_ID);
        String transactionId = data.getStringExtra(EXTRA_TID);

        Validate.notNullOrEmpty(appId, "App ID cannot be null or empty.");
        Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");
        Validate.notNullOrEmpty(transactionId, "TID cannot be null or empty.");

        startPayment(appId, productId, transactionId);
    }

    @Override
    protected void onDestroy() {
        // The null check makes teardown run once; exit runs before the reflective cleanup, and
        // plugin is nulled only afterwards so releasePluginReferences sees a non-null plugin.
        if (plugin != null) {
            plugin.exit();
            releasePluginReferences();
            plugin = null;
        }

        super.onDestroy();
    }

    @NonNull
    IapPlugin createPlugin() {
        // The plugin mode comes from IapHelper2 for this activity.
        return IapPlugin.getPlugin(this, IapHelper2.getPluginMode(this));
    }

    private void startPayment(@NonNull String appId, @NonNull String productId, @NonNull String transactionId) {
        // Without a plugin, a BILLING_CLIENT_NULL response is broadcast instead of sending a
        // request.
        if (plugin == null) {
            sendResult(PredefinedResponses.BILLING_CLIENT_NULL);
            return;
        }
        // The request carries the app ID, the product ID and, through addTid, the transaction ID.
        PaymentParams params = new PaymentParams.Builder(appId, productId).addTid(transactionId).build();
        plugin.sendPaymentRequest(new IapPlugin.AbsRequestCallback() {
            @Override
            protected void onResponse(Response response) {
                IapLog.i(TAG, "Purchase onResponse.");
                // Broadcast first, then finish, so the result is sent before onDestroy exits the
                // plugin.
                sendResult(response);
                finish();
            }

            @Override
            public void onError(String requestId, String errorCode, String errorMsg) {
                IapLog.i(TAG, "Purchase onError.");
                // The error code and message are wrapped into a Response holding only a result, so
                // receivers parse the same JSON shape as for a normal response.
                sendResult(ResponseHelper.createErrorResponse(errorCode, errorMsg));
                finish();
            }
        }, params);
    }

    private void sendResult(@Nullable Response response) {
        // The result is serialized with ResponseJsonConverter; a null response still sends the
        // broadcast, just without the extra.
        Intent data = new Intent(RESPONSE_ACTION);
        if (response != null) {
            data.putExtra(EXTRA_RESULT_DATA, ResponseJsonConverter.responseToString(response));
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(data);
    }

    /**
     * Collects three object-and-field pairs two levels deep by the field names d, a and j, reading
     * every value it needs before anything is cleared, then pops the stack and sets each field to
     * null: j on the inner object first, then d and a on the outer one.
     */
    private void releasePluginReferences() {
        // Clears references held inside the plugin through reflection.
        // This depends on the plugin's internal field names.
        Stack<Pair<Object, Field>> fieldStack = new Stack<>();
        // level 1
        Field dField = ReflectionUtil.findField(plugin, "d");
        Object DInstance = ReflectionUtil.getFieldValue(plugin, dField);
        Field aField = ReflectionUtil.findField(DInstance, "a");
        fieldStack.push(new Pair<>(DInstance, aField));
        // level 2
        Field d_dField = ReflectionUtil.findField(DInstance, "d");
        fieldStack.push(new Pair<>(DInstance, d_dField));
        // The inner object is read through the d field before the loop nulls that field, which is
        // why all reads happen before any clearing.
        Object d_DInstance = ReflectionUtil.getFieldValue(DInstance, d_dField);
        Field jField = ReflectionUtil.findField(d_DInstance, "j");
        fieldStack.push(new Pair<>(d_DInstance, jField));
        // nullify references
        while (!fieldStack.isEmpty()) {
            Pair<Object, Field> objectFieldPair = fieldStack.pop();
            ReflectionUtil.setFieldValue(objectFieldPair.first, objectFieldPair.second, null);
        }
    }

}
