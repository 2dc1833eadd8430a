package com.pridalio.android.iap.google.billing;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/**
 * The {@link GoogleBillingClient} interface for interacting with the Google Play Billing Library.
 * @see com.android.billingclient.api.BillingClient
 */
public interface GoogleBillingClient {

    /**
     * Setup completion {@link GoogleBillingClient.SetupFinishedListener} interface.
     */
    interface SetupFinishedListener {

        /**
         * Called when the setup processing is complete.
         * @param result The {@link BillingResult} instance
         */
        void onSetupFinished(@NonNull BillingResult result);
    }

    /**
     * Response to the query purchase {@link GoogleBillingClient.PurchasesResponseListener} interface.
     */
    interface PurchasesResponseListener {

        /**
         * Called when query response is received for purchases.
         *
         * @param result The {@link BillingResult} instance
         * @param purchases The list of purchases or null if an error occurred
         */
        void onPurchasesResponse(
            @NonNull BillingResult result,
            @Nullable List<Purchase> purchases);
    }

    /**
     * GoogleBillingClient basic builder class.
     */
    final class Builder {

        /**
         * The context is kept as passed in and may be an Activity. The client built from it keeps
         * only the application context, so the Activity is not retained past build().
         */
        @NonNull
        private final Context context;

        /**
         * This listener is optional. If it stays null, the built client drops every purchase
         * update, including the outcome of launchPurchaseFlow, until a listener is set on the
         * client itself.
         */
        @Nullable
        private PurchasesUpdatedListener listener;

        /**
         * {@link Builder} constructor.
         * @param context the context
         */
        public Builder(@NonNull Context context) {
            // The context is not checked here. A null context fails only at build(), when the
            // implementation calls getApplicationContext() on it.
            this.context = context;
        }

        /**
         * Sets a default listener which receives any updates to the purchases list.
         *
         * @param listener The {@link PurchasesUpdatedListener} instance
         *
         * @return This {@link Builder}.
         */
        public Builder setListener(@Nullable PurchasesUpdatedListener listener) {
            // Calling this again replaces the earlier listener, and null clears it. Only the last
            // value set before build() reaches the client.
            this.listener = listener;
            // Returns the same builder so calls can be chained before build().
            return this;
        }

        /**
         * Creates a billing client instance.
         *
         * @return This {@link GoogleBillingClient}.
         */
        public GoogleBillingClient build() {
            // Each call creates a separate client with its own connection state. No connection is
            // opened here; it opens on the first startSetup or request. The client starts with the
            // listener set at this moment and can replace it later through
            // setPurchasesUpdatedListener.
            return new GoogleBillingClientImpl(context, listener);
        }
    }

    /**
     * Returns the version of the billing library.
     *
     * @return The current version of the Google Play Billing Library
     */
    int getBillingVersion();

    /**
     * Starts up BillingClient and runs the completion callback after it has completed.
     *
     * @param listener The {@link SetupFinishedListener} instance
     *
     * @see #dispose()
     */
    @UiThread
    void startSetup(@NonNull SetupFinishedListener listener);

    /**
     * Cleans up BillingClient.
     *
     * @see #startSetup(SetupFinishedListener)
     */
    @UiThread
    void dispose();

    /**
     * Sets the default listener that receives updates to purchases.
     *
     * @param listener The {@link PurchasesUpdatedListener} instance
     */
    void setPurchasesUpdatedListener(@Nullable PurchasesUpdatedListener listener);

    /**
     * Launches the billing flow for a purchase.
     *
     * @param activity Activity instance to launching the purchase flow
     * @param params The {@link BillingFlowParams} instance
     */
    void launchPurchaseFlow(@NonNull Activity activity, @NonNull BillingFlowParams params);

    /**
     * Perform a network query to retrieve {@link SkuDetails} for the items.
     *
     * @param params The {@link SkuDetailsParams} instance
     *
     * @return {@link SkuDetails} list
     *
     * @throws BillingException if the function fails
     * @throws InterruptedException if the thread waiting for the response of
     * a request is interrupted during the wait
     */
    @WorkerThread
    @NonNull
    List<SkuDetails> querySkuDetails(@NonNull SkuDetailsParams params)
        throws BillingException, InterruptedException;

    /**
     * Perform a network query to retrieve {@link SkuDetails} for the items.
     *
     * @param params The {@link SkuDetailsParams} instance
     * @param listener The {@link SkuDetailsResponseListener} instance
     */
    void querySkuDetailsAsync(
        @NonNull SkuDetailsParams params,
        @NonNull SkuDetailsResponseListener listener);

    /**
     * Get purchases details for currently owned items bought within your app.
     *
     * @param skuType The {@link com.android.billingclient.api.BillingClient.SkuType} string类型
     *
     * @return {@link Purchase} list associated with the product type
     *
     * @throws BillingException if the function fails
     * @throws InterruptedException if the thread waiting for the response of
     * a request is interrupted during the wait
     */
    @WorkerThread
    @NonNull
    List<Purchase> queryPurchases(@NonNull String skuType)
        throws BillingException, InterruptedException;

    /**
     * Returns purchases details for currently owned items bought within your app.
     *
     * @param skuType The {@link com.android.billingclient.api.BillingClient.SkuType} string类型
     * @param listener The {@link PurchasesResponseListener} instance
     */
    void queryPurchasesAsync(
        @NonNull String skuType,
        @NonNull PurchasesResponseListener listener);

    /**
     * Consume a product that the user purchased.
     *
     * @param params The {@link ConsumeParams} instance
     *
     * @throws BillingException if the function fails
     * @throws InterruptedException if the thread waiting for the response of
     * a request is interrupted during the wait
     */
    @WorkerThread
    void consumePurchase(@NonNull ConsumeParams params)
        throws BillingException, InterruptedException;

    /**
     * Consume a product purchased by the user.
     *
     * <p>Results are returned by the {@link ConsumeResponseListener} instance.</p>
     *
     * <p>Notes:</p>
     *
     * <ul>
     * <li>This action indicates that you have provided content to the user and allows Google Play
     * to make the product available for purchase again.</li>
     * <li>If you attempt to consume an item that isn't owned by the user,
     * the ITEM_NOT_OWNED response code is returned in the
     * {@link BillingResult} instance.
     * This can occur, for example, if you previously consumed the item
     * (e.g., in another device with the same user account).</li>
     * </ul>
     *
     * @param params The {@link ConsumeParams} instance
     * @param listener The {@link ConsumeResponseListener} instance
     */
    void consumePurchaseAsync(
        @NonNull ConsumeParams params,
        @NonNull ConsumeResponseListener listener);

    /**
     * Acknowledge a purchase using the app after it has been
     * successfully purchased and the item has been provided to the user.
     *
     * @param params The {@link AcknowledgePurchaseParams} 实例
     *
     * @throws BillingException if the function fails
     * @throws InterruptedException if the thread waiting for the response of
     * a request is interrupted during the wait
     */
    @WorkerThread
    void acknowledgePurchase(@NonNull AcknowledgePurchaseParams params)
        throws BillingException, InterruptedException;

    /**
     * Acknowledge a purchase using the app after it has been
     * successfully purchased and the item has been provided to the user.
     *
     * <p>Results are returned to the {@link AcknowledgePurchaseResponseListener} instance.</p>
     *
     * @param params The {@link AcknowledgePurchaseParams} instance
     * @param listener The {@link AcknowledgePurchaseResponseListener} instance
     */
    void acknowledgePurchaseAsync(
        @NonNull AcknowledgePurchaseParams params,
        @NonNull AcknowledgePurchaseResponseListener listener);

}
