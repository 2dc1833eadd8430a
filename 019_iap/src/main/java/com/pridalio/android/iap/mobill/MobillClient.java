/*
 * Defines the client contract for Mobill purchase and product operations and a Builder that
 * creates its implementation. Each of the nine operations comes as a pair: a @WorkerThread method
 * that returns its result or throws MobillException, and an Async method that reports a
 * MobillResult plus a payload to a listener. Builder gathers app key, store code, package name and
 * service zone, validates them, and constructs MobillClientImpl.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.util.Validate;

import java.util.List;

public interface MobillClient {

    /**
     * Listener payloads are nullable while the blocking forms return non-null values, so listener
     * code must check the payload before use; the blocking forms report failure by throwing
     * instead.
     */
    interface ReserveFinishedListener {
        void onReserveFinished(@NonNull MobillResult result, @Nullable MobillReservation reservation);
    }

    interface ProductDetailsResponseListener {
        void onProductDetailsResponse(@NonNull MobillResult result,
                                      @Nullable List<MobillProductDetails> detailsList);
    }

    interface VerifyResponseListener {
        void onVerifyResponse(@NonNull MobillResult result, @Nullable MobillPurchase purchase);
    }

    interface PurchasesResponseListener {
        void onPurchasesResponse(@NonNull MobillResult result, @Nullable List<MobillPurchase> purchases);
    }

    interface ConsumeResponseListener {
        void onConsumeResponse(@NonNull MobillResult result);
    }

    interface ChangeStatusFinishedListener {
        void onChangeStatusFinished(@NonNull MobillResult result);
    }

    interface SubscriptionsStatusResponseListener {
        void onSubscriptionsStatusResponse(@NonNull MobillResult result,
                                           @Nullable List<MobillSubscriptionStatus> statusList);
    }

    @WorkerThread
    @NonNull
    MobillReservation reservePurchase(@NonNull ReservationParams params) throws MobillException;

    void reservePurchaseAsync(@NonNull ReservationParams params,
                              @NonNull ReserveFinishedListener listener);

    /**
     * The same isActivated flag goes to both forms; the Async variant takes it after the listener,
     * unlike the other Async methods, whose listener comes last.
     */
    @WorkerThread
    @NonNull
    List<MobillProductDetails> queryProductDetails(boolean isActivated) throws MobillException;

    void queryProductDetailsAsync(@NonNull ProductDetailsResponseListener listener,
                                  boolean isActivated);

    /**
     * Reserved and unreserved verification take different parameter types, but both yield a
     * MobillPurchase and share VerifyResponseListener.
     */
    @WorkerThread
    @NonNull
    MobillPurchase verifyReservedPurchase(@NonNull ReservedVerificationParams params) throws MobillException;

    void verifyReservedPurchaseAsync(@NonNull ReservedVerificationParams params,
                                     @NonNull VerifyResponseListener listener);

    @WorkerThread
    @NonNull
    MobillPurchase verifyUnreservedPurchase(@NonNull UnreservedVerificationParams params) throws MobillException;

    void verifyUnreservedPurchaseAsync(@NonNull UnreservedVerificationParams params,
                                       @NonNull VerifyResponseListener listener);

    /**
     * Consumable and activated purchase queries both take a host access token and return
     * MobillPurchase lists through the same PurchasesResponseListener type.
     */
    @WorkerThread
    @NonNull
    List<MobillPurchase> queryConsumablePurchases(@NonNull String hostAccessToken) throws MobillException;

    void queryConsumablePurchasesAsync(@NonNull String hostAccessToken,
                                       @NonNull PurchasesResponseListener listener);

    @WorkerThread
    @NonNull
    List<MobillPurchase> queryActivatedPurchases(@NonNull String hostAccessToken) throws MobillException;

    void queryActivatedPurchasesAsync(@NonNull String hostAccessToken,
                                      @NonNull PurchasesResponseListener listener);

    /**
     * Returns nothing: finishing without MobillException is the only success signal, and
     * ConsumeResponseListener likewise receives just a MobillResult.
     */
    @WorkerThread
    void consumePurchase(@NonNull ConsumptionParams params) throws MobillException;

    void consumePurchaseAsync(@NonNull ConsumptionParams params,
                              @NonNull ConsumeResponseListener listener);

    /**
     * Same shape as consumption: success is the absence of MobillException, and the Async listener
     * gets only a MobillResult.
     */
    @WorkerThread
    void changePurchaseStatus(@NonNull ChangeStatusParams params) throws MobillException;

    void changePurchaseStatusAsync(@NonNull ChangeStatusParams params,
                                   @NonNull ChangeStatusFinishedListener listener);

    @WorkerThread
    @NonNull
    List<MobillSubscriptionStatus> querySubscriptionsStatus(@NonNull String hostAccessToken,
                                                            boolean isActivated) throws MobillException;

    void querySubscriptionsStatusAsync(@NonNull String hostAccessToken,
                                       boolean isActivated,
                                       @NonNull SubscriptionsStatusResponseListener listener);

    @NonNull
    String getAppKey();

    @NonNull
    String getStoreCode();

    @NonNull
    String getPackageName();

    @NonNull
    ServiceZone getServiceZone();

    void setEnabledAccelerationDomain(boolean accelerationDomainEnabled);

    boolean isEnabledAccelerationDomain();

    /**
     * Builder fields start null except serviceZone, which defaults to ServiceZone.REAL, so a
     * client built without setServiceZone gets REAL; passing null to setServiceZone makes build
     * fail its notNull check.
     */
    class Builder {

        private String appKey;
        private String storeCode;
        private String packageName;
        private ServiceZone serviceZone = ServiceZone.REAL;

        public Builder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setStoreCode(@NonNull String storeCode) {
            this.storeCode = storeCode;
            return this;
        }

        public Builder setPackageName(@NonNull String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder setServiceZone(@NonNull ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        /**
         * Checks run in the order app key, store code, package name, service zone before anything
         * is constructed; each successful call returns a new MobillClientImpl.
         */
        public MobillClient build() {
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
            Validate.notNullOrEmpty(storeCode, "Store code cannot be null or empty.");
            Validate.notNullOrEmpty(packageName, "Package name cannot be null or empty.");
            Validate.notNull(serviceZone, "Service zone cannot be null.");
            return new MobillClientImpl(appKey, storeCode, packageName, serviceZone);
        }

    }

}
