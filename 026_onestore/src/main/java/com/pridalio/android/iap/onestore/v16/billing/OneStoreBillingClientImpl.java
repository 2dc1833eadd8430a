/*
 * Wraps the ONE store IapPlugin as a PurchaseClient. startSetup creates the plugin and registers a
 * local broadcast receiver, and dispose exits the plugin and unregisters that receiver. Each
 * request* method forwards one command to the plugin and always answers its callback with a
 * Response, turning plugin errors into error responses. Each blocking counterpart runs off the UI
 * thread, stores that Response in a BlockingResult waiter and reads it back. Purchases go through
 * ProxyPurchaseActivity, whose JSON result comes back by broadcast and is passed to the listener
 * from setListener.
 */
package com.pridalio.android.iap.onestore.v16.billing;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.ProcessType;
import com.skplanet.dodo.ReceiptVerificationTask;
import com.skplanet.dodo.pdu.Action;
import com.skplanet.dodo.pdu.Response;
import com.skplanet.dodo.pdu.VerifyReceipt;
import com.pridalio.android.LocalBroadcastManager;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.onestore.OneStoreResultConverter;
import com.pridalio.android.iap.onestore.v16.helper.IapHelper2;
import com.pridalio.android.iap.onestore.v16.helper.ResponseJsonConverter;
import com.pridalio.android.util.Validate;

import java.util.List;

/**
 * The basic implementation of {@link PurchaseClient}.
 */
public final class OneStoreBillingClientImpl implements PurchaseClient {
    private static final String TAG = "OneStoreBillingClientImpl";

    /**
     * The application context.
     */
    @NonNull
    private final Context applicationContext;
    /**
     * The application ID which is issued from ONE store for each app.
     */
    @NonNull
    private final String appId;
    /**
     * The listener object which allows to dispatch the result asynchronously.
     */
    @Nullable
    private Listener listener;

    /**
     * The object which provides the various services of ONE store in process of the current app.
     * Instantiated in {@link #startSetup(SetupFinishedListener)} method.
     */
    @Nullable
    private IapPlugin plugin;

    /**
     * Constructor.
     *
     * @param context The application context.
     * @param appId   The application ID which is issued from ONE store for each app.
     */
    OneStoreBillingClientImpl(@NonNull Context context, @NonNull String appId) {
        // Get the application context in order to avoiding memory leaks.
        applicationContext = context.getApplicationContext();
        this.appId = appId;
    }

    @Override
    public void startSetup(@NonNull SetupFinishedListener listener) {
        IapLog.d(TAG, "startSetup()");

        // Setup must run on the UI thread, while the blocking methods below require the opposite.
        Validate.runningOnUiThread();

        // Until this assignment runs, every request* method answers with BILLING_CLIENT_NULL
        // instead of reaching the plugin.
        plugin = createPlugin();

        // Registering here, before any purchase flow is launched, ensures the proxy activity's
        // result broadcast has a receiver.
        registerResultReceiver();

        // Report the success of the current setup.
        listener.onSetupFinished(OneStoreResultConverter.toIapResult(PredefinedResponses.SUCCESS));
    }

    @Override
    public void dispose() {
        IapLog.d(TAG, "dispose()");

        // Once the plugin is cleared, later requests get BILLING_CLIENT_NULL rather than failing
        // on a null plugin.
        releasePlugin();

        unregisterResultReceiver();
    }

    @Override
    @NonNull
    public String getApiVersion() {
        // Fixed API version string reported to callers of this client.
        return "4";
    }

    @Override
    public void launchPurchaseFlow(@NonNull Activity activity, @NonNull String productId, @NonNull String txId) {
        // Launch in order to process the purchase response after returning from ONE store app.
        Intent proxyIntent = new Intent(activity, ProxyPurchaseActivity.class);
        // The method returns right after starting the proxy activity; the purchase outcome never
        // comes back here but later through resultReceiver and the listener.
        proxyIntent.putExtra("key_app_id", appId);
        proxyIntent.putExtra("key_product_id", productId);
        proxyIntent.putExtra("key_tid", txId);
        activity.startActivity(proxyIntent);
    }

    @Override
    @WorkerThread
    @NonNull
    public List<Response.Product> getProductInfo() throws InterruptedException, BillingException {
        // The waiter below blocks the calling thread, so calling from the UI thread is rejected up
        // front.
        Validate.runningNotOnUiThread();

        // The callback only stores the Response; reading it back happens after the request is
        // sent, whether the callback fired synchronously (null plugin) or later.
        final BlockingResult.ResponseResult waiter = new BlockingResult.ResponseResult();

        requestProductInfo(
                new ResponseCallback() {
                    @Override
                    public void onResponse(@NonNull Response response) {
                        waiter.setValue(response);
                    }

                });

        // The product list is taken from the stored Response; an invalid response or an
        // interrupted wait surfaces as the declared BillingException or InterruptedException.
        return waiter.getProducts();
    }

    @Override
    public void requestProductInfo(@NonNull final ResponseCallback callback) {
        // Covers calls before startSetup or after dispose; the callback still gets exactly one
        // Response.
        if (plugin == null) {
            callback.onResponse(PredefinedResponses.BILLING_CLIENT_NULL);
            return;
        }

        plugin.sendCommandProductInfo(new IapPlugin.AbsRequestCallback() {
            @Override
            protected void onResponse(Response response) {
                callback.onResponse(response);
            }

            @Override
            public void onError(String reqId, String errCode, String errMsg) {
                // The request ID is dropped; only the error code and message are carried into the
                // Response given to the caller.
                callback.onResponse(ResponseHelper.createErrorResponse(errCode, errMsg));
            }

        }, ProcessType.BACKGROUND_ONLY, appId);
    }

    @Override
    @WorkerThread
    public void verifyReceipt(@NonNull String signature, @NonNull String purchaseType) throws BillingException, InterruptedException {
        Validate.runningNotOnUiThread();

        final BlockingResult.ResponseResult waiter = new BlockingResult.ResponseResult();

        requestReceiptVerification(
                signature,
                purchaseType,
                new ResponseCallback() {
                    @Override
                    public void onResponse(@NonNull Response response) {
                        waiter.setValue(response);
                    }

                });

        // The returned Response is discarded; this method only succeeds or throws, depending on
        // whether the waiter judges the response valid.
        waiter.getValidResponse();
    }

    @Override
    public void requestReceiptVerification(@NonNull String signature, @NonNull String purchaseType, @NonNull final ResponseCallback callback) {
        if (plugin == null) {
            callback.onResponse(PredefinedResponses.BILLING_CLIENT_NULL);
            return;
        }

        plugin.sendReceiptVerificationRequest(appId, signature, purchaseType, new ReceiptVerificationTask.AbsRequestCallback() {
            @Override
            protected void onResponse(VerifyReceipt value) {
                // The verification's detail and message become the Response code and message, so
                // success or failure is decided by that code rather than by which callback branch
                // ran.
                callback.onResponse(ResponseHelper.createErrorResponse(value.detail, value.message));
            }

            @Override
            public void onError(int code) {
                // The numeric error code is not carried over; every failure in this branch maps to
                // the same fixed code and message.
                callback.onResponse(ResponseHelper.createErrorResponse("0010", "Receipt verification error."));
            }

        });
    }

    @Override
    @WorkerThread
    public void consumePurchase(@NonNull String purchaseId) throws BillingException, InterruptedException {
        Validate.runningNotOnUiThread();

        final BlockingResult.ResponseResult waiter = new BlockingResult.ResponseResult();

        requestConsumePurchase(
                    purchaseId,
                    new ResponseCallback() {
                        @Override
                        public void onResponse(@NonNull Response response) {
                            waiter.setValue(response);
                        }

                    });

        // Like verifyReceipt, only validity matters here; no consumed data is returned.
        waiter.getValidResponse();
    }

    @Override
    public void requestConsumePurchase(@NonNull String purchaseId, @NonNull final ResponseCallback callback) {
        if (plugin == null) {
            callback.onResponse(PredefinedResponses.BILLING_CLIENT_NULL);
            return;
        }

        // Consumption is sent as a product-properties change using the subtract_points action on
        // the given purchase ID.
        plugin.sendCommandChangeProductProperties(new IapPlugin.AbsRequestCallback() {
            @Override
            protected void onResponse(Response response) {
                callback.onResponse(response);
            }

            @Override
            public void onError(String reqId, String errCode, String errMsg) {
                callback.onResponse(ResponseHelper.createErrorResponse(errCode, errMsg));
            }

        }, ProcessType.BACKGROUND_ONLY, appId, Action.subtract_points.action(), purchaseId);
    }

    @Override
    @WorkerThread
    public List<Response.Product> queryPurchaseHistory(@Nullable List<String> productIds) throws BillingException, InterruptedException {
        Validate.runningNotOnUiThread();

        final BlockingResult.ResponseResult waiter = new BlockingResult.ResponseResult();

        requestPurchaseHistory(
                    productIds,
                    new ResponseCallback() {
                        @Override
                        public void onResponse(@NonNull Response response) {
                            waiter.setValue(response);
                        }

                    });

        // Returns the products from the history Response, with the same error behaviour as
        // getProductInfo.
        return waiter.getProducts();
    }

    @Override
    public void requestPurchaseHistory(@Nullable List<String> productIds, @NonNull final ResponseCallback callback) {
        if (plugin == null) {
            callback.onResponse(PredefinedResponses.BILLING_CLIENT_NULL);
            return;
        }

        // A null or empty list leaves this null, so the plugin gets no product filter; for
        // example, an empty list and null are treated the same.
        String[] sortedProductIds = null;
        if (productIds != null && !productIds.isEmpty()) {
            // The array keeps the list's order, for example ["a", "b"] becomes {"a", "b"}; no
            // sorting happens here.
            sortedProductIds = productIds.toArray(new String[0]);
        }

        plugin.sendCommandPurchaseHistory(new IapPlugin.AbsRequestCallback() {
            @Override
            protected void onResponse(Response response) {
                callback.onResponse(response);
            }

            @Override
            public void onError(String reqId, String errCode, String errMsg) {
                callback.onResponse(ResponseHelper.createErrorResponse(errCode, errMsg));
            }

        }, ProcessType.BACKGROUND_ONLY, appId, sortedProductIds);
    }

    @Override
    public void setListener(@Nullable Listener listener) {
        // May be null; purchase results that arrive while no listener is set are dropped by
        // resultReceiver.
        this.listener = listener;
    }

    /**
     * Creates the {@link IapPlugin} instance.
     */
    @VisibleForTesting
    IapPlugin createPlugin() {
        // The plugin mode is chosen from the application context by IapHelper2, so it follows
        // whatever that helper derives for this app.
        return IapPlugin.getPlugin(applicationContext, IapHelper2.getPluginMode(applicationContext));
    }

    /**
     * Registers a result receiver in order to process response of the intent which was launched for processing IAP API in ONE store app.
     */
    void registerResultReceiver() {
        // LocalBroadcastManager keeps delivery inside this process, and only intents with this
        // exact action string reach resultReceiver.
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(resultReceiver, new IntentFilter("proxy_one_store_purchase_activity_response_intent_action"));
    }

    /**
     * Unregisters registered receiver in order to process response of the intent which was launched for processing IAP API in ONE store app.
     */
    void unregisterResultReceiver() {
        // Uses the same receiver instance that was registered, which is why it is a field and not
        // created per call.
        LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(resultReceiver);
    }

    /**
     * Releases the plugin which provides ONE store related services.
     */
    private void releasePlugin() {
        // Guarding the exit call makes dispose safe to call before startSetup or twice in a row.
        if (plugin != null) {
            plugin.exit();
        }
        plugin = null;
    }

    /**
     * The result receiver in order to process response of the intent which was launched for processing IAP API in ONE store app.
     */
    private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String json = intent.getStringExtra("key_result_data");

            // Broadcasts without result data are ignored and no listener call is made.
            if (json == null) {
                return;
            }

            // The parser may return null for JSON it cannot convert; that case is skipped along
            // with a missing listener.
            Response result = ResponseJsonConverter.parseResponse(json);

            // The listener is read when the broadcast arrives, so the one current at delivery time
            // gets the result, not the one set at launch.
            if (result != null && listener != null) {
                listener.onResponse(result);
            }
        }

    };

}
