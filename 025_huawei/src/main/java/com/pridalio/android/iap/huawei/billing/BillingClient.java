package com.pridalio.android.iap.huawei.billing;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.huawei.hms.iap.entity.ProductInfo;

import java.util.List;

/**
 * The interface to the billing service from a mobile app.
 */
public interface BillingClient {

    /**
     * Listener interface for initialization of the billing service.
     */
    public interface SetupFinishedListener {

        /**
         * Called to notify that setup is complete and informed of the result.
         *
         * @param result The BillingResult of the setup process.
         */
        void onSetupFinished(@NonNull BillingResult result);
    }

    /**
     * Receives the outcome of launchPurchaseFlow. If setup or connection fails, the same callback
     * is called with the failure and a null purchase. A successful flow comes back as a broadcast
     * that is parsed into a Purchase. Nothing is delivered while no listener is set.
     */
    public interface PurchaseListener {

        /**
         * Called to notify that an update to a user's purchase is available.
         * It is a good practice to call <code>consumePurchase</code> within this callback
         * in order to make the purchased item available for future purchase.
         *
         * This callback is guaranteed to have
         * a successful result only for immediate purchase,
         * but it may not have the purchase for subscription.
         * To retrieve the purchase for subscription reliably, you should call
         * {@link #queryPurchases(int, PurchasesCallback)}.
         *
         * @param result The BillingResult of the update.
         * @param purchase The purchase of the update.
         *
         * @see #queryPurchases(int, PurchasesCallback)
         * @see #consumePurchase(String, ConsumeCallback)
         */
        void onPurchaseUpdated(@NonNull BillingResult result, @Nullable Purchase purchase);
    }

    /**
     * Callback interface for retrieval of product information of the billing service.
     */
    public interface ProductsCallback {

        /**
         * Called to notify that retrieval of product information is complete.
         *
         * Note that you should check the <code>result</code> status
         * before using <code>products</code>.
         *
         * @param result The BillingResult of the retrieval.
         * @param products The product information corresponding to the specified product ids.
         */
        void onProductsResult(@NonNull BillingResult result, @Nullable List<ProductInfo> products);
    }

    /**
     * Callback interface for retrieval of a list of purchases that are successful
     * or have valid subscription period for the signed-in user.
     */
    public interface PurchasesCallback {

        /**
         * Called to notify that retrieval of a list of purchases is complete.
         *
         * Note that you should check the <code>result</code> status
         * before using <code>purchases</code>.
         *
         * @param result The BillingResult of the retrieval.
         * @param purchases The list of purchases corresponding to the specified products.
         */
        void onPurchasesResult(@NonNull BillingResult result, @Nullable List<Purchase> purchases);
    }

    /**
     * Callback interface for an attempt of consuming a purchased, consumable product.
     */
    public interface ConsumeCallback {

        /**
         * Called to notify that a consumption operation has finished.
         * If the consumption is successful, then <code>purchaseToken</code>
         * used to identify the purchased object is returned.
         *
         * Note that you should check the <code>result</code> status
         * before using <code>purchaseToken</code>.
         *
         * @param result The BillingResult of the consumption.
         * @param purchaseToken The token corresponding to the object to consume.
         */
        void onConsumeFinished(@NonNull BillingResult result, @Nullable String purchaseToken);
    }

    /**
     * A factory with helpers for creating {@link BillingClient}.
     */
    public static final class Factory {

        /**
         * The context used for creating {@link BillingClient}.
         */
        @NonNull
        private final Context context;

        /**
         * Creates a factory with a Context.
         * This context is used for creating the specific implementation of
         * the {@link BillingClient} to build.
         *
         * @param context The context to create a specific {@link BillingClient} implementation.
         */
        public Factory(@NonNull Context context) {
            // The context is kept for the factory's lifetime and handed to every client it
            // creates.
            this.context = context;
        }

        /**
         * Creates an instance of {@link BillingClient}.
         *
         * @return A newly created instance of Client.
         */
        public BillingClient create() {
            // Every call builds a new, unconnected client with its own connection state. Each one
            // needs its own startSetup and dispose.
            return new HuaweiBillingClientImpl(context);
        }
    }

    /**
     * Starts up billing service setup asynchronously.
     * When the setup is complete, the specified listener will be notified.
     *
     * Note that you must call this method on the main thread
     * and it's <code>BillingClient</code>s responsibility to be disconnected
     * when you don't need it anymore by calling {@link #dispose()}
     * in order to prevent memory leak.
     *
     * @param listener The listener to notify when setup is complete.
     * @see #dispose()
     */
    @UiThread
    void startSetup(@NonNull SetupFinishedListener listener);

    /**
     * Closes the connection to the billing service and releases all held resources.
     * Call this method once you are done with this BillingClient instance.
     */
    @UiThread
    void dispose();

    /**
     * Get the billing API's version on Android device.
     *
     * @return The kit SDK version of the billing client, or -1 if it isn't available.
     */
    int getBillingApiVersion();

    /**
     * Replaces any earlier listener, and null stops delivery. The listener is read when each
     * result arrives, not when the flow is launched. A result that arrives while it is null is
     * dropped, connection failures included.
     */
    void setPurchaseListener(@Nullable PurchaseListener listener);

    /**
     * Returns nothing. Every outcome, connection failure included, reaches the caller only through
     * the PurchaseListener. The purchase itself runs in ProxyBillingActivity, started from the
     * given activity. priceType, productId and developerPayload go to it as intent extras, and
     * developerPayload may be null.
     */
    void launchPurchaseFlow(@NonNull Activity activity, int priceType,
                            @NonNull String productId, @Nullable String developerPayload);

    /**
     * Retrieves product information of your app from AppGallery Connect.
     *
     * Note that you must call this method off the main thread
     * because it's a synchronous call and may take several seconds to complete,
     * and <code>InterruptedException</code> may be thrown if it's stopped.
     *
     * Also note that this method throws a {@link BillingException}
     * if executing this method fails.
     *
     * @param priceType The product type (consumable, nonconsumable, subscriptions).
     * @param productIds The product ids used to specify the products whose information should be retrieved.
     * @return The product information corresponding to the specified product ids.
     *
     * @see #queryProducts(int, List, ProductsCallback)
     */
    @WorkerThread
    @NonNull
    List<ProductInfo> queryProducts(int priceType, @NonNull List<String> productIds)
            throws BillingException, InterruptedException;

    /**
     * Retrieves product information of your app from AppGallery Connect.
     *
     * Note that you should check the <code>result</code> status
     * before using <code>products</code>.
     *
     * @param priceType The product type (consumable, nonconsumable, subscriptions).
     * @param productIds The product ids used to specify the products whose information should be retrieved.
     * @param callback The callback to notify the result of retrieval.
     *
     * @see #queryProducts(int, List)
     */
    void queryProducts(int priceType, @NonNull List<String> productIds, @NonNull ProductsCallback callback);

    /**
     * Retrieves a list of purchases that are successful or have valid subscription period for the signed-in user.
     *
     * Note that you must call this method off the main thread
     * because it's a synchronous call and may take several seconds to complete,
     * and <code>InterruptedException</code> may be thrown if it's stopped.
     *
     * Endlessly consumable app should consume the purchase
     * immediately after finishing validation of the purchase.
     *
     * Also note that this method throws a {@link BillingException}
     * if executing this method fails.
     *
     * @param priceType The product type (consumable, nonconsumable, subscriptions).
     * @return The list of purchases corresponding to the specified products.
     *
     * @see #queryPurchases(int, PurchasesCallback)
     * @see #consumePurchase(String, ConsumeCallback)
     */
    @WorkerThread
    @NonNull
    List<Purchase> queryPurchases(int priceType) throws BillingException, InterruptedException;

    /**
     * Retrieves a list of purchases that are successful or have valid subscription period for the signed-in user.
     *
     * Note that you should check the <code>result</code> status
     * before using <code>purchases</code>.
     *
     * @param priceType The product type (consumable, nonconsumable, subscriptions).
     * @param callback The callback to notify the result of retrieval.
     *
     * @see #queryPurchases(int)
     * @see #consumePurchase(String, ConsumeCallback)
     */
    void queryPurchases(int priceType, @NonNull PurchasesCallback callback);

    /**
     * Consumes a given in-app product. Consuming can only be done on an item
     * that is owned, and as a result of consumption, the user will no longer own it.
     *
     * Note that you must call this method off the main thread
     * because it's a synchronous call and may take several seconds to complete,
     * and <code>InterruptedException</code> may be thrown if it's stopped.
     *
     * Also note that this method throws a {@link BillingException}
     * if executing this method fails.
     *
     * @param purchaseToken The purchase token corresponding to the object to consume.
     * @return The token corresponding to the object to consume.
     *
     * @see #queryPurchases(int, PurchasesCallback)
     * @see #consumePurchase(String, ConsumeCallback)
     */
    @WorkerThread
    @NonNull
    String consumePurchase(@NonNull String purchaseToken) throws BillingException, InterruptedException;

    /**
     * Consumes a given in-app product. Consuming can only be done on an item
     * that is owned, and as a result of consumption, the user will no longer own it.
     *
     * Note that you should check the <code>result</code> status
     * before using <code>purchaseToken</code>.
     *
     * @param purchaseToken The purchase token corresponding to the object to consume.
     * @param callback The callback to notify the result of consumption.
     *
     * @see #queryPurchases(int, PurchasesCallback)
     * @see #consumePurchase(String)
     */
    void consumePurchase(@NonNull String purchaseToken, @NonNull ConsumeCallback callback);
}
