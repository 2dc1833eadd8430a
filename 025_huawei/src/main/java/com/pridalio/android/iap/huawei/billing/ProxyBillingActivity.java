/*
 * Runs one purchase through the Huawei IapClient on behalf of the library. onCreate reads the
 * price type, product ID and developer payload extras, asks the client for a purchase intent and
 * starts its resolution, and onActivityResult parses what comes back. Each outcome is sent as a
 * local broadcast with ACTION_PURCHASES_UPDATED carrying a response code and message, plus
 * purchase and signature data on success, and the activity then finishes. sendCancelledBroadcast
 * is preserved across recreation and makes onDestroy report a closed dialog when the activity
 * finishes without having sent a result.
 */
package com.pridalio.android.iap.huawei.billing;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;
import com.pridalio.android.LocalBroadcastManager;
import com.pridalio.android.util.Validate;

/**
 * The proxy activity that launches the native billing Activity.
 */
public class ProxyBillingActivity extends Activity {

    private static final String TAG = "ProxyBillingActivity";

    /**
     * Matched in onActivityResult to pick out the result of the purchase resolution.
     */
    private static final int REQUEST_CODE_PURCHASE = 100;
    /**
     * Bundle key for sendCancelledBroadcast, so a recreated instance keeps the flag.
     */
    private static final String KEY_SEND_CANCELLED_BROADCAST = "send_cancelled_broadcast_if_finished";

    /**
     * A local broadcast action to get a purchase result.
     */
    static final String ACTION_PURCHASES_UPDATED
            = "com.pridalio.android.iap.huawei.PURCHASES_UPDATED";

    static final String EXTRA_PRICE_TYPE = "price_type";
    static final String EXTRA_PRODUCT_ID = "product_id";
    static final String EXTRA_DEVELOPER_PAYLOAD = "developer_payload";

    static final String EXTRA_RESPONSE_CODE = "response_code";
    static final String EXTRA_RESPONSE_MESSAGE = "response_message";

    static final String EXTRA_PURCHASE_DATA = "purchase_data";
    static final String EXTRA_SIGNATURE_DATA = "signature_data";

    @Nullable
    private IapClient iapClient;
    /**
     * True once a purchase has been requested and until a result is broadcast; sendResult clears
     * it.
     */
    private boolean sendCancelledBroadcast;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a fresh start launches the purchase; a recreated instance restores the flag and
        // does not start a second purchase.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            Validate.notNull(intent, "Intent cannot be null.");

            // -1 is the default for a missing extra, so an intent without a price type fails here
            // with IllegalArgumentException before anything is launched.
            int priceType = intent.getIntExtra(EXTRA_PRICE_TYPE, -1);
            String productId = intent.getStringExtra(EXTRA_PRODUCT_ID);
            String developerPayload = intent.getStringExtra(EXTRA_DEVELOPER_PAYLOAD);
            if (priceType == -1) {
                throw new IllegalArgumentException("Invalid price type.");
            }
            Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");

            launchPurchase(priceType, productId, developerPayload);
            sendCancelledBroadcast = true;
        } else {
            sendCancelledBroadcast = savedInstanceState.getBoolean(KEY_SEND_CANCELLED_BROADCAST, false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // isFinishing separates a real finish from a destroy for recreation; if no result went
        // out, receivers get a cancel broadcast instead of nothing.
        if (isFinishing() && sendCancelledBroadcast) {
            finishCancelled();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(KEY_SEND_CANCELLED_BROADCAST, sendCancelledBroadcast);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes are ignored; a null data intent is reported as NO_DATA.
        if (requestCode == REQUEST_CODE_PURCHASE) {
            if (data != null) {
                handleResultIntent(data);
            } else {
                finishWithError(BillingResults.NO_DATA);
            }
        }
    }

    @NonNull
    private IapClient getIapClient() {
        // Created lazily from the application context and reused by handleResultIntent.
        if (iapClient == null) {
            iapClient = Iap.getIapClient(getApplicationContext());
        }
        return iapClient;
    }

    private void launchPurchase(int priceType, @NonNull String productId, @Nullable String developerPayload) {
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setPriceType(priceType);
        req.setProductId(productId);
        req.setDeveloperPayload(developerPayload);

        getIapClient()
                .createPurchaseIntent(req)
                .addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
                    @Override
                    public void onSuccess(@Nullable PurchaseIntentResult result) {
                        if (result == null) {
                            finishWithError(BillingResults.NO_RESULT);
                            return;
                        }

                        Status status = result.getStatus();
                        // A status without a resolution leaves nothing to launch, so it is
                        // reported as NO_DATA.
                        if (status == null || !status.hasResolution()) {
                            finishWithError(BillingResults.NO_DATA);
                            return;
                        }

                        // The intent result can still carry a failure code even though the call
                        // itself succeeded.
                        BillingResult billingResult = BillingResults.fromIntentResult(result);
                        if (billingResult.isFailure()) {
                            finishWithError(billingResult);
                            return;
                        }

                        try {
                            // Opens the purchase UI; its outcome returns to onActivityResult under
                            // REQUEST_CODE_PURCHASE.
                            status.startResolutionForResult(ProxyBillingActivity.this,
                                    REQUEST_CODE_PURCHASE);
                        } catch (IntentSender.SendIntentException e) {
                            finishWithError(BillingResults.fromThrowable(e));
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // A failed createPurchaseIntent call is converted from the exception and
                        // broadcast as an error.
                        finishWithError(BillingResults.fromThrowable(e));
                    }
                });
    }

    private void handleResultIntent(@NonNull Intent data) {
        PurchaseResultInfo result = getIapClient().parsePurchaseResultInfoFromIntent(data);
        int responseCode = result.getReturnCode();
        // Any non-zero return code is broadcast with the client's error message; for example a
        // return code of 60000 goes out as an error with code 60000 and that message.
        if (responseCode != BillingCode.CODE_SUCCESS) {
            finishWithError(BillingResults.fromCode(responseCode, result.getErrMsg()));
            return;
        }

        String purchaseData = result.getInAppPurchaseData();
        String signatureData = result.getInAppDataSignature();
        // Success needs both purchase data and signature; if either is missing the purchase is
        // reported as NO_DATA.
        if (purchaseData == null || signatureData == null) {
            finishWithError(BillingResults.NO_DATA);
            return;
        }

        finishWithPurchase(purchaseData, signatureData);
    }

    private void finishCancelled() {
        Intent data = createResultIntent();
        // Reuses code 60000 but with MSG_DIALOG_CLOSED, so receivers see the same code as a
        // cancellation reported by the client and can tell them apart only by message.
        data.putExtra(EXTRA_RESPONSE_CODE, 60000);
        data.putExtra(EXTRA_RESPONSE_MESSAGE, BillingMessages.MSG_DIALOG_CLOSED);
        sendResult(data);

        finish();
    }

    private void finishWithError(@NonNull BillingResult result) {
        Intent data = createResultIntent();
        data.putExtra(EXTRA_RESPONSE_CODE, result.getCode());
        data.putExtra(EXTRA_RESPONSE_MESSAGE, result.getMessage());
        sendResult(data);

        finish();
    }

    private void finishWithPurchase(@NonNull String purchaseData, @NonNull String signatureData) {
        Intent data = createResultIntent();
        data.putExtra(EXTRA_RESPONSE_CODE, BillingCode.CODE_SUCCESS);
        data.putExtra(EXTRA_RESPONSE_MESSAGE, BillingMessages.MSG_SUCCESS);
        data.putExtra(EXTRA_PURCHASE_DATA, purchaseData);
        data.putExtra(EXTRA_SIGNATURE_DATA, signatureData);
        sendResult(data);

        finish();
    }

    @NonNull
    private static Intent createResultIntent() {
        return new Intent(ACTION_PURCHASES_UPDATED);
    }

    private void sendResult(@NonNull Intent data) {
        log("Send data: " + data + ", extras: " + data.getExtras());
        LocalBroadcastManager.getInstance(this).sendBroadcast(data);
        // Clearing the flag here makes onDestroy skip the cancel broadcast once any result has
        // been sent.
        sendCancelledBroadcast = false;
    }

    /**
     * Discards msg, so the text sendResult builds for logging is dropped.
     */
    private void log(@NonNull String msg) {
        // Logging is disabled.
    }
}
