/*
 * Declares the billing operations built over Amazon's PurchasingService, plus a factory that
 * creates BillingClientImpl. Three queries come in pairs: a blocking worker-thread form that
 * throws BillingException or InterruptedException, and an async form that passes a BillingResponse
 * to a ResponseCallback. Purchase results do not come back per call; they go to a PurchaseCallback
 * registered separately.
 */
package com.pridalio.android.iap.amazon.billing;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.pridalio.android.iap.IapResult;

import java.util.List;

/**
 * Wrapper of the Amazon PurchasingService.
 */
public interface BillingClient {
    @UiThread
    void startSetup(@NonNull SetupCallback callback);

    @UiThread
    void dispose();

    @NonNull
    String getBillingApiVersion();

    /**
     * Returns nothing; the outcome goes to the callback given to setPurchaseCallback.
     */
    void launchBillingFlow(@NonNull String sku);

    @WorkerThread
    @NonNull
    List<Product> queryProductData(@NonNull List<String> skus) throws BillingException, InterruptedException;

    void queryProductDataAsync(@NonNull List<String> skus, @NonNull ResponseCallback callback);

    @WorkerThread
    void notifyFulfillment(@Nullable String receiptId) throws BillingException, InterruptedException;

    void notifyFulfillmentAsync(@NonNull String receiptId, @NonNull ResponseCallback callback);

    @WorkerThread
    @NonNull
    Pair<UserData, List<Receipt>> queryPurchaseUpdates() throws BillingException, InterruptedException;

    void queryPurchaseUpdatesAsync(@NonNull ResponseCallback callback);

    /**
     * Passing null clears the current receiver.
     */
    void setPurchaseCallback(@Nullable PurchaseCallback callback);

    /**
     * Throws rather than returning null when no user ID is known.
     */
    @NonNull
    String getUserId() throws BillingException;

    @NonNull
    String getMarketplace() throws BillingException;

    interface SetupCallback {
        void onSetupFinished(@NonNull IapResult result);
    }

    interface ResponseCallback {
        void onResponse(@NonNull BillingResponse response);
    }

    interface PurchaseCallback {
        void onResponse(@NonNull BillingResponse.PurchaseBillingResponse response);
    }

    /**
     * Holds only the application context, so each create call builds a new, separate client.
     */
    final class BillingClientFactory {
        @NonNull
        private final Context appContext;

        public BillingClientFactory(@NonNull Context appContext) {
            this.appContext = appContext;
        }

        public BillingClient create() {
            return new BillingClientImpl(appContext);
        }
    }
}
