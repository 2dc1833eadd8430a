package com.pridalio.android.iap;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import java.util.List;

/**
 * 플랫폼 service wrapper
 */
public interface IapService {
    /**
     * Store 서비스와 연결을 시작 한다.
     *
     * @param listener setup finished listener
     */
    @UiThread
    void startSetup(@NonNull SetupFinishedListener listener);

    /**
     * Store 서비스와의 연결을 해제한다.<br>
     * 더이상 서비스를 사용하지 않을때 호출 해야 한다.
     */
    @UiThread
    void dispose();

    /**
     * Set user ID
     *
     * @param userId user ID
     */
    void setUserId(@Nullable String userId);

    /**
     * Get user ID
     *
     * @return user ID
     */
    @Nullable
    String getUserId();

    /**
     * Query product data from store.
     *
     * @param activity Activity
     * @param listener ProductDetailsResponseListener
     */
    void queryProductDetails(@NonNull Activity activity, @NonNull ProductDetailsResponseListener listener);

    /**
     * Start purchase flow
     *
     * @param activity Activity
     * @param params   purchase flow params
     */
    void launchPurchaseFlow(@NonNull Activity activity, @NonNull IapPurchaseFlowParams params);

    /**
     * Query consumable purchases from store.
     *
     * @param activity Activity
     * @param listener PurchasesResponseListener
     */
    void queryConsumablePurchases(@NonNull Activity activity, @NonNull PurchasesResponseListener listener);

    /**
     * Query activated purchases from store.
     *
     * @param activity Activity
     * @param listener PurchasesResponseListener
     */
    void queryActivatedPurchases(@NonNull Activity activity, @NonNull PurchasesResponseListener listener);

    /**
     * Query subscriptions status from store.
     *
     * @param activity Activity
     * @param listener SubscriptionsStatusResponseListener
     */
    void querySubscriptionsStatus(@NonNull Activity activity, boolean nonCache, @NonNull SubscriptionsStatusResponseListener listener);

    /**
     * 서비스 연결 종료에 대한 콜백.
     */
    interface SetupFinishedListener {
        /**
         * 상점 서비스 연결에 대한 응답.
         *
         * @param result 서비스 연결에 대한 결과({@link IapResult})
         */
        void onSetupFinished(@NonNull IapResult result);
    }

    /**
     * 상품 질의에 대한 콜백.
     */
    interface ProductDetailsResponseListener {
        /**
         * {@link IapService#queryProductDetails(Activity, ProductDetailsResponseListener)} 호출에 대한 응답.
         *
         * @param result                             질의에 대한 결과 ({@link IapResult})
         * @param advertisedProductDetailsList       등록된 상품 상세 정보
         * @param advertisedProductsNotInCaches 조회되지 않은 등록된 상품 리스트
         */
        void onProductDetailsResponse(@NonNull IapResult result,
                                      @Nullable List<IapProductDetails> advertisedProductDetailsList,
                                      @Nullable List<IapProduct> advertisedProductsNotInCaches);
    }

    /**
     * 구매창 종료에 대한 콜백.
     */
    interface PurchasesUpdatedListener {
        /**
         * 구매창이 종료 되었을때 호출.
         *
         * @param purchaseResults 구매 결과 리스트
         */
        void onPurchasesUpdated(@NonNull List<IapPurchaseResult> purchaseResults);
    }

    /**
     * 구매내역 질의에 대한 콜백.
     */
    interface PurchasesResponseListener {
        /**
         * {@link IapService#queryConsumablePurchases(Activity, PurchasesResponseListener)} 또는 {@link IapService#queryActivatedPurchases(Activity, PurchasesResponseListener)} 호출에 대한 응답.
         *
         * @param result    질의에 대한 결과 ({@link IapResult})
         * @param purchases 질의된 구매 내역 리스트
         */
        void onPurchasesResponse(@NonNull IapResult result, @Nullable List<IapPurchase> purchases);
    }

    /**
     * 구독 상태 질의에 대한 콜백
     */
    interface SubscriptionsStatusResponseListener {
        /**
         * {@link IapService#querySubscriptionsStatus(Activity, boolean, SubscriptionsStatusResponseListener)} 호출에 대한 응답.
         *
         * @param result          질의에 대한 결과 ({@link IapResult})
         * @param subscriptionsStatusList 질의된 구독 정보 리스트
         */
        void onSubscriptionsStatusResponse(@NonNull IapResult result, @Nullable List<IapSubscriptionStatus> subscriptionsStatusList);
    }
}
