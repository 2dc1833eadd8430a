package com.pridalio.android.iap.huawei;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.huawei.hms.iap.entity.ProductInfo;
import com.pridalio.android.ServiceZone;
import com.pridalio.android.iap.IapClient;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.huawei.billing.Purchase;
import com.pridalio.android.iap.huawei.model.ProductBase;
import com.pridalio.android.iap.huawei.model.PaymentProduct;
import com.pridalio.android.util.Validate;

import java.util.List;

/**
 * Huawei Products에 대한 요청을 처리하는 HuaweiIapClient Interface
 */
public interface HuaweiIapClient extends IapClient {

    /**
     * Updated 된 Purchase를 담고 있다.
     */
    final class UpdatedPurchase {

        @NonNull
        private final Purchase mPurchase;

        @Nullable
        private final ProductBase mTransaction;

        /**
         * Package-private, so only this package creates instances. The transaction is null when
         * the purchase was not matched to a pending request.
         */
        UpdatedPurchase(@NonNull Purchase purchase, @Nullable ProductBase transaction) {
            mPurchase = purchase;
            mTransaction = transaction;
        }

        /**
         * 업데이트 된 {@link Purchase} 객체를 반환한다.
         *
         * @return Updated {@link Purchase}
         */
        @NonNull
        public Purchase getPurchase() {
            return mPurchase;
        }

        /**
         * {@link #getPurchase()}의 Purchase가 진행 중이던 구매 요청에 해당하면 그 요청 정보를 반환한다. <br>
         * 해당하지 않으면 {@code null}을 반환한다.
         *
         * @return Purchase Request에 사용한 {@link ProductBase} 객체. Optional.
         */
        @Nullable
        public ProductBase getTransaction() {
            return mTransaction;
        }

        /**
         * Updated purchase에 대한 {@link String} 표현 정보를 반환한다.
         *
         * @return {@link UpdatedPurchase}의 {@link String} 표현 정보
         */
        @NonNull
        @Override
        public String toString() {
            return "UpdatedPurchase{"
                    + "mPurchase=" + mPurchase
                    + ", mTransaction=" + mTransaction
                    + '}';
        }
    }

    /**
     * Purchase가 업데이트 되었을 때, {@link UpdatedPurchase}의 업데이트 내역을 전달받는다.
     */
    interface UpdatedPurchaseListener {

        /**
         * Purchase를 업데이트 한다.
         *
         * @param result 요청 실행 결과
         * @param updatedPurchase purchase가 업데이트 된 경우 {@link UpdatedPurchase} 객체, 아니면 {@code null}
         */
        void onPurchaseUpdated(@NonNull IapResult result, @Nullable UpdatedPurchase updatedPurchase);

    }

    /**
     * IAP API 버전을 반환한다.
     *
     * @return API 버전.
     */
    int getBillingApiVersion();

    /**
     * 입력한 Product id들에 해당되는 Product의 정보를 반환한다.
     *
     * @param priceType 상품 유형.
     * @param productIds 질의할 Product id list.
     * @return Product 목록.
     * @throws IapException 요청이 실패하거나 중단된 경우
     */
    @WorkerThread
    @NonNull
    List<ProductInfo> queryProducts(int priceType, @NonNull List<String> productIds) throws IapException;

    /**
     * 입력한 Product id에 해당되는 Product의 정보를 반환한다.
     *
     * @param priceType 상품 유형.
     * @param productId 질의할 Product id.
     * @return 질의한 productId에 해당하는 Product.
     * @throws IapException Product가 등록되지 않았거나 요청이 실패하거나 중단된 경우
     */
    @WorkerThread
    @NonNull
    ProductInfo queryProduct(int priceType, @NonNull String productId) throws IapException;

    /**
     * 입력한 Product를 구매한다.
     *
     * @param activity 구매 흐름을 시작한 Activity.
     * @param product 구매를 요청할 Product.
     * @param purchaseRequest payload를 포함하는 purchase request.
     * @throws IapException payload 생성 중 JSON 오류나 알고리즘 오류가 발생한 경우
     */
    void purchase(@NonNull Activity activity, @NonNull ProductInfo product, @NonNull PaymentProduct purchaseRequest) throws IapException;

    /**
     * 기구매한 Purchase 목록을 반환한다.
     *
     * @param priceType 상품 유형.
     * @return 기구매한 Purchase 목록.
     * @throws IapException 요청이 실패하거나 중단된 경우
     */
    @WorkerThread
    @NonNull
    List<Purchase> queryPurchases(int priceType) throws IapException;

    /**
     * 기구매한 Purchase를 소모한다.
     *
     * @param purchase 소모할 Purchase
     * @throws IapException 요청이 실패하거나 중단된 경우
     */
    @WorkerThread
    void consumePurchase(@NonNull Purchase purchase) throws IapException;

    /**
     * Package-private builder. Unlike HuaweiIapService.Builder it sets no default zone, so
     * setServiceZone must be called or build() throws.
     */
    final class Builder {

        @NonNull
        private final Context context;

        @Nullable
        private String appKey;

        @Nullable
        private ServiceZone serviceZone;

        @Nullable
        private UpdatedPurchaseListener listener;

        Builder(@NonNull Context context) {
            this.context = context;
        }

        Builder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        Builder setServiceZone(@NonNull ServiceZone zone) {
            this.serviceZone = zone;
            return this;
        }

        Builder setUpdatedPurchaseListener(@NonNull UpdatedPurchaseListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Checks run in the order app key, zone, listener. The first missing value decides which
         * message is thrown.
         */
        HuaweiIapClient build() {
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
            Validate.notNull(serviceZone, "Service zone cannot be null.");
            Validate.notNull(listener, "Purchase updated listener cannot be null.");

            return new HuaweiIapClientImpl(context, appKey, serviceZone, listener);
        }
    }

}
