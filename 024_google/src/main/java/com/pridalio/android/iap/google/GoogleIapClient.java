package com.pridalio.android.iap.google;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.pridalio.android.ServiceZone;
import com.pridalio.android.function.Predicate;
import com.pridalio.android.iap.IapClient;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.google.transaction.ReceiptTransaction;
import com.pridalio.android.util.Validate;

import java.util.List;

/**
 * The Google Play store's {@link IapClient}: the billing server calls of the core, and the Play Billing calls that
 * {@link GoogleIapClientImpl} makes.
 */
public interface GoogleIapClient extends IapClient {

    /**
     * Listener of the purchases that Google Play reports after a purchase flow or on its own.
     */
    interface PurchasesListener {
        void onPurchasesUpdated(@NonNull IapResult result, @Nullable List<PurchaseResult> purchases);
    }

    /**
     * A purchase that Google Play reported, with the pending purchase of the flow it ends (null if it ends none).
     */
    final class PurchaseResult {
        @NonNull
        private final Purchase purchase;
        @Nullable
        private final ReceiptTransaction pendingPurchase;

        PurchaseResult(@NonNull Purchase purchase, @Nullable ReceiptTransaction pendingPurchase) {
            this.purchase = purchase;
            this.pendingPurchase = pendingPurchase;
        }

        @NonNull
        public Purchase getPurchase() {
            return purchase;
        }

        @Nullable
        public ReceiptTransaction getPendingPurchase() {
            return pendingPurchase;
        }

        @NonNull
        @Override
        public String toString() {
            return "PurchaseResult{purchase=" + purchase + ", pendingPurchase=" + pendingPurchase + "}";
        }
    }

    /**
     * Builder of a {@link GoogleIapClient}.
     */
    final class Builder {
        @NonNull
        private final Context context;
        @Nullable
        private String appKey;
        @Nullable
        private ServiceZone serviceZone;
        @Nullable
        private PurchasesListener listener;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setServiceZone(@NonNull ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        public Builder setListener(@NonNull PurchasesListener listener) {
            this.listener = listener;
            return this;
        }

        public GoogleIapClient build() {
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
            Validate.notNull(serviceZone, "Service zone cannot be null.");
            Validate.notNull(listener, "Purchases listener cannot be null.");
            return new GoogleIapClientImpl(context, appKey, serviceZone, listener);
        }
    }

    @NonNull
    Context getContext();

    @NonNull
    String getAppKey();

    @NonNull
    ServiceZone getServiceZone();

    int getBillingApiVersion();

    @WorkerThread
    @NonNull
    List<SkuDetails> querySkuDetailsList(@NonNull String productType, @NonNull List<String> productIds)
            throws IapException;

    @WorkerThread
    @NonNull
    SkuDetails querySkuDetails(@NonNull String productType, @NonNull String productId) throws IapException;

    @WorkerThread
    void launchPurchaseFlow(@NonNull Activity activity, @NonNull SkuDetails skuDetails,
                            @NonNull ReceiptTransaction pendingPurchase);

    @WorkerThread
    @NonNull
    IapPurchase verifyReservedPurchase(@NonNull Purchase purchase, @NonNull String paymentSequence)
            throws IapException;

    @WorkerThread
    @NonNull
    IapPurchase verifyUnreservedPurchase(@NonNull Purchase purchase, float price, @NonNull String priceCurrencyCode,
                                         @NonNull String userId) throws IapException;

    @WorkerThread
    @NonNull
    List<Purchase> queryPurchases(@NonNull String productType) throws IapException;

    @WorkerThread
    @NonNull
    List<Purchase> filterPurchases(@NonNull String productType, @NonNull Predicate<Purchase> predicate)
            throws IapException;

    @WorkerThread
    void acknowledgePurchase(@NonNull Purchase purchase) throws IapException;

    @WorkerThread
    void consumePurchase(@NonNull Purchase purchase) throws IapException;
}
