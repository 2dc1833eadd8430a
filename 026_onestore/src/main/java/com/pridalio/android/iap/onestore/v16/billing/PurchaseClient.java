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
     * Receives the outcome of startConnection.
     */
    interface ResultListener {
        void onResult(@NonNull IapResult result);
    }

    /**
     * Receives the Response of an Async call.
     */
    interface ResponseCallback {
        void onResponse(@NonNull Response response);
    }

    /**
     * Receives purchase responses once registered through setPurchaseListener.
     */
    interface PurchaseListener {
        void onPurchaseUpdated(@NonNull Response response);
    }

    /**
     * Initiates a connection to the billing client.
     * The method should be called on the UI thread.
     *
     * @param listener A Listener to handle connection result, cannot be null.
     */
    @UiThread
    void startConnection(@NonNull ResultListener listener);

    /**
     * Closes the connection and releases held resources.
     * Call this method once you are done with this billing client.
     * The method should be called on the UI thread.
     */
    @UiThread
    void endConnection();

    /**
     * Returns the app ID which be used in this service.
     *
     * @return An app ID.
     */
    @NonNull
    String getAppId();

    /**
     * Launch a billing purchase flow.
     *
     * @param activity  An activity performing the purchase.
     * @param productId The product ID.
     * @param payload   The payload(developer payload) to pass to the billing server.
     */
    void launchPurchaseFlow(@NonNull Activity activity, @NonNull String productId, @NonNull String payload);

    /**
     * Queries for purchases on the current thread. This method should be called on the worker thread.
     *
     * @return A list of purchased products.
     * @throws BillingException
     * @throws InterruptedException
     */
    @WorkerThread
    @NonNull
    List<Response.Product> queryProducts() throws BillingException, InterruptedException;

    /**
     * Queries for purchases.
     * The latest purchases can be received through the callback.
     *
     * @param callback A callback that will receive a {@link Response}.
     * @see #queryProducts()
     */
    void queryPurchasesAsync(@NonNull ResponseCallback callback);

    /**
     * Activates a purchase on the current thread.
     * This method should be called on the worker thread.
     *
     * @param productId A product ID to activate.
     * @param receipt   A receipt data to validate the activation.
     * @throws BillingException
     * @throws InterruptedException
     */
    @WorkerThread
    void activatePurchase(@NonNull String productId, @NonNull String receipt) throws BillingException, InterruptedException;

    /**
     * Activates a purchase.
     * The latest results can be gotten with {@link ResponseCallback}.
     *
     * @param productId A product ID to activate.
     * @param receipt   A receipt data to verify or activate.
     * @param callback  A callback that will receive a {@link Response}.
     * @see #activatePurchase(String, String)
     */
    void activatePurchaseAsync(@NonNull String productId, @NonNull String receipt, @NonNull ResponseCallback callback);

    /**
     * Consumes a purchase on the current thread.
     * This method should be called on the worker thread.
     *
     * @param tid The transaction ID of the purchases to be consumed.
     * @throws BillingException
     * @throws InterruptedException
     */
    @WorkerThread
    void consumePurchase(@NonNull String tid) throws BillingException, InterruptedException;

    /**
     * Consumes a purchase.
     * The latest results can be gotten with {@link ResponseCallback}.
     *
     * @param tid      The transaction ID of the purchases to be consumed.
     * @param callback A callback that will receive a {@link Response}.
     * @see #consumePurchase(String)
     */
    void consumePurchaseAsync(@NonNull String tid, @NonNull ResponseCallback callback);

    /**
     * Queries for products on the current thread. This method should be called on the worker thread.
     *
     * @param productIdList List of product ID.
     * @return A list of products.
     * @throws BillingException
     * @throws InterruptedException
     */
    @WorkerThread
    List<Response.Product> queryProductDetails(@Nullable List<String> productIdList) throws BillingException, InterruptedException;

    /**
     * Queries for products.<p>
     * The latest products can be received through the callback.
     *
     * @param productIdList A product ID to query.
     * @param callback      A callback that will receive a {@link Response}.
     * @see #queryProductDetails(List)
     */
    void queryProductDetailsAsync(@NonNull List<String> productIdList, @NonNull ResponseCallback callback);

    /**
     * The listener is nullable. It receives purchase updates through PurchaseListener.
     */
    void setPurchaseListener(@Nullable PurchaseListener listener);

}
