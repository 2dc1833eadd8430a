package com.pridalio.android.iap.onestore.v16.billing;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.skplanet.dodo.pdu.Response;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.util.Validate;

import java.util.List;

/**
 * Billing client contract. The blocking methods wait on the calling thread and declare
 * BillingException for failures. Most have an Async counterpart that delivers the Response through
 * a ResponseCallback.
 */
public interface PurchaseClient {

    /**
     * This builder is for instance of {@link PurchaseClient}.
     */
    final class Builder {
        @NonNull
        private final Context context;
        /**
         * Stays null until setAppId is called.
         */
        @Nullable
        private String appId;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder setAppId(@NonNull String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * build fails validation unless setAppId was called. The result is a
         * OneStoreBillingClientImpl for that app ID.
         */
        public PurchaseClient build() {
            Validate.notNull(appId, "App ID cannot be null.");

            return new OneStoreBillingClientImpl(context, appId);
        }
    }

    /**
     * Receives the outcome of startSetup.
     */
    interface SetupFinishedListener {
        void onSetupFinished(@NonNull IapResult result);
    }

    /**
     * Receives the Response of an Async call.
     */
    interface ResponseCallback {
        void onResponse(@NonNull Response response);
    }

    /**
     * Receives purchase responses once registered through setListener.
     */
    interface Listener {
        void onResponse(@NonNull Response response);
    }

    /**
     * Creates the plug-in and starts receiving purchase results.
     * The method should be called on the UI thread.
     *
     * @param listener A Listener to handle the setup result, cannot be null.
     */
    @UiThread
    void startSetup(@NonNull SetupFinishedListener listener);

    /**
     * Releases the plug-in and stops receiving purchase results.
     * Call this method once you are done with this billing client.
     */
    void dispose();

    /**
     * Returns the API version of the billing plug-in.
     *
     * @return An API version.
     */
    @NonNull
    String getApiVersion();

    /**
     * Launch a billing purchase flow.
     *
     * @param activity  An activity performing the purchase.
     * @param productId The product ID.
     * @param txId      The transaction ID (payment sequence) to pass to the store.
     */
    void launchPurchaseFlow(@NonNull Activity activity, @NonNull String productId, @NonNull String txId);

    /**
     * Queries the store's products on the current thread. This method should be called on the worker thread.
     *
     * @return A list of products.
     * @throws BillingException
     * @throws InterruptedException
     */
    @WorkerThread
    @NonNull
    List<Response.Product> getProductInfo() throws InterruptedException, BillingException;

    /**
     * Queries the store's products.
     *
     * @param callback A callback that will receive a {@link Response}.
     * @see #getProductInfo()
     */
    void requestProductInfo(@NonNull ResponseCallback callback);

    /**
     * Verifies a receipt on the current thread.
     * This method should be called on the worker thread.
     *
     * @param signature    The receipt to verify.
     * @param purchaseType The type of the purchase.
     * @throws BillingException
     * @throws InterruptedException
     */
    @WorkerThread
    void verifyReceipt(@NonNull String signature, @NonNull String purchaseType) throws BillingException, InterruptedException;

    /**
     * Verifies a receipt.
     *
     * @param signature    The receipt to verify.
     * @param purchaseType The type of the purchase.
     * @param callback     A callback that will receive a {@link Response}.
     * @see #verifyReceipt(String, String)
     */
    void requestReceiptVerification(@NonNull String signature, @NonNull String purchaseType, @NonNull ResponseCallback callback);

    /**
     * Consumes a purchase on the current thread.
     * This method should be called on the worker thread.
     *
     * @param purchaseId The transaction ID of the purchases to be consumed.
     * @throws BillingException
     * @throws InterruptedException
     */
    @WorkerThread
    void consumePurchase(@NonNull String purchaseId) throws BillingException, InterruptedException;

    /**
     * Consumes a purchase.
     *
     * @param purchaseId The transaction ID of the purchases to be consumed.
     * @param callback   A callback that will receive a {@link Response}.
     * @see #consumePurchase(String)
     */
    void requestConsumePurchase(@NonNull String purchaseId, @NonNull ResponseCallback callback);

    /**
     * Queries the purchase history on the current thread. This method should be called on the worker thread.
     *
     * @param productIds List of product ID, or null for all.
     * @return A list of purchased products.
     * @throws BillingException
     * @throws InterruptedException
     */
    @WorkerThread
    List<Response.Product> queryPurchaseHistory(@Nullable List<String> productIds) throws BillingException, InterruptedException;

    /**
     * Queries the purchase history.
     *
     * @param productIds List of product ID, or null for all.
     * @param callback   A callback that will receive a {@link Response}.
     * @see #queryPurchaseHistory(List)
     */
    void requestPurchaseHistory(@Nullable List<String> productIds, @NonNull ResponseCallback callback);

    /**
     * The listener is nullable. It receives purchase updates through Listener.
     */
    void setListener(@Nullable Listener listener);

}
