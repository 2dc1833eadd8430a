package com.pridalio.android.iap.onestore;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.skplanet.dodo.pdu.Response;
import com.pridalio.android.ServiceZone;
import com.pridalio.android.iap.IapClient;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapReservation;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.onestore.v16.transaction.Transaction;
import com.pridalio.android.util.Validate;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 원스토어 인앱 결제 기능을 사용하기 위한 IAP SDK의 주요 기능을 정의한 인터페이스.
 */
public interface OneStoreClient extends IapClient {

    /**
     * 원스토어 클라이언트의 버전을 반환함.
     *
     * @return 원스토어 클라이언트의 버전
     */
    String getStoreVersion();

    /**
     * 지정한 상품 종류와 상품 아이디 목록에 해당하는 상품 정보를 조회함.
     *
     * @param productType 조회할 상품의 종류
     * @param productIds  조회할 상품의 상품 아이디 목록
     * @return 조회된 상품 목록
     * @throws IapException 조회 중 발생한 예외
     */
    @WorkerThread
    @NonNull
    List<Response.Product> getProducts(
        @NonNull String productType, @NonNull List<String> productIds) throws IapException;

    /**
     * 지정한 상품 종류와 상품 아이디에 해당하는 상품 정보를 조회함.
     *
     * @param productType 조회할 상품의 종류
     * @param productId   조회할 상품의 상품 아이디
     * @return 조회된 상품
     * @throws IapException 상품이 등록되지 않았거나 조회 중 발생한 예외
     */
    @WorkerThread
    @NonNull
    Response.Product getProduct(
        @NonNull String productType, @NonNull String productId) throws IapException;

    /**
     * 결제 액티비티를 실행하여 결제를 요청함.
     *
     * @param activity    결제 액티비티를 실행할 현재 액티비티
     * @param reservation 결제에 필요한 정보를 담고 있는 {@link IapReservation}
     */
    @WorkerThread
    void launchPurchaseFlow(@NonNull Activity activity, @NonNull IapReservation reservation);

    /**
     * 결제 상품을 소비 처리함.
     *
     * @param purchase 상품 처리할 Purchase 객체
     * @throws IapException 소비 처리 중 발생한 예외
     */
    @WorkerThread
    void consumePurchase(@NonNull Purchase purchase) throws IapException;

    /**
     * 결제 상품의 결제를 취소함.
     *
     * @param purchase 상품 처리할 Purchase 객체
     * @throws IapException 취소 처리 중 발생한 예외
     */
    @WorkerThread
    void cancelPurchase(@NonNull Purchase purchase) throws IapException;

    /**
     * 원스토어 클라이언트에서 상품의 상세 정보를 조회함.
     *
     * @param productIds 조회할 상품의 아이디 목록
     * @return 클라이언트로부터 조회한 상품의 상세 정보
     * @throws IapException 조회 중 발생한 예외
     */
    @WorkerThread
    List<Response.Product> getProductDetails(@Nullable List<String> productIds) throws IapException;

    /**
     * 스토어 영수증을 검증하는 함수.
     *
     * @param purchase 검증할 결제 상품 정보
     * @throws IapException 영수증이 유효하지 않거나 검증에 실패한 경우
     */
    @WorkerThread
    void verifyReceipt(@NonNull Purchase purchase) throws IapException;

    /**
     * 결제 상품 정보를 검증하기 위해 저장하는 함수.
     *
     * @param userId      결제한 사용자 ID
     * @param purchase    검증할 결제 상품 정보
     * @param transaction 결제 상품 정보 이외에 필요한 정보
     * @return 상품 정보 저장 성공 여부
     */
    boolean addUpdatedPurchase(@NonNull String userId,
                           @NonNull Purchase purchase, @NonNull Transaction transaction);

    /**
     * 인앱 상품에 대한 결제가 업데이트된 정보를 가져옴.
     *
     * @param productType 결제 요청하는 상품의 종류
     * @return 인앱 상품의 업데이트 정보
     */
    @Nullable
    List<UpdatedPurchase> getUpdatedPurchases(@NonNull String productType);

    /**
     * 인앱 상품에 대한 결제가 업데이트된 정보를 삭제함.
     *
     * @param productType 결제 요청하는 상품의 종류
     * @see #getUpdatedPurchases(String)
     */
    void removeUpdatedPurchases(@NonNull String productType);

    /**
     * 결제 결과를 전달받기 위한 인터페이스.
     */
    public interface PurchasesResultListener {

        /**
         * 결제가 업데이트된 인앱 상품의 결제 결과를 전달함.
         *
         * @param result 결제 결과
         * @param list   결제가 업데이트된 인앱 상품의 목록
         */
        void onResult(@NonNull IapResult result, @Nullable List<UpdatedPurchase> list);

    }

    /**
     * 결제 상품 정보를 저장하기 위한 객체.
     */
    final class Purchase {

        /**
         * The private constructor checks nothing. The three strings are known to be non-empty only
         * because PurchaseBuilder.build() checks them first.
         */
        @NonNull
        private final String productId;

        @NonNull
        private final String transactionId;

        @NonNull
        private final String receipt;

        /**
         * Optional. When it is null, the "PurchaseData" key is left out of the JSON form.
         */
        @Nullable
        private final JSONObject purchaseData;

        /**
         * Private, so every instance comes from PurchaseBuilder and has passed its non-empty
         * checks.
         */
        private Purchase(@NonNull String productId,
            @NonNull String transactionId, @NonNull String receipt, @Nullable JSONObject purchaseData) {
            this.productId = productId;
            this.transactionId = transactionId;
            this.receipt = receipt;
            this.purchaseData = purchaseData;
        }

        /**
         * 상품에 대한 아이디를 가져옴.
         *
         * @return 상품의 아이디
         */
        @NonNull
        public String getProductId() {
            return productId;
        }

        /**
         * 상품에 대한 TX아이디를 가져옴.
         *
         * @return 상품의 TX아이디
         */
        @NonNull
        public String getTransactionId() {
            return transactionId;
        }

        /**
         * 결제 상품에 대한 영수증 정보를 가져옴.
         *
         * @return 결제 상품에 대한 영수증 정보
         */
        @NonNull
        public String getReceipt() {
            return receipt;
        }

        /**
         * 결제 상품에 대한 상세 정보를 가져옴.
         *
         * @return 결제 상품의 상세 정보
         */
        @Nullable
        public JSONObject getPurchaseData() {
            return purchaseData;
        }

        /**
         * putOpt skips null values, so a null purchaseData drops the key instead of writing a JSON
         * null. The keys are ProductId, TxId, Receipt and PurchaseData.
         */
        @NonNull
        JSONObject toJsonObject() throws JSONException {
            return new JSONObject()
                .putOpt("ProductId", productId)
                .putOpt("TxId", transactionId)
                .putOpt("Receipt", receipt)
                .putOpt("PurchaseData", purchaseData);
        }

        /**
         * Returns null when serialization fails. The exception is only printed, not rethrown.
         */
        @Nullable
        String toJsonString() {
            try {
                return toJsonObject().toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Nullable
        String toPrettyJsonString() {
            try {
                // Indents each nesting level by two spaces for readable logging.
                return toJsonObject().toString(2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @NonNull
        @Override
        public String toString() {
            // Reads "Purchase: null" if the pretty JSON could not be built.
            return "Purchase: " + toPrettyJsonString();
        }

        /**
         * {@link Purchase} 객체를 생성하기 위한 빌드 객체를 생성함.
         *
         * @return Purchase 빌드 객체
         */
        public static PurchaseBuilder builder() {
            return new PurchaseBuilder();
        }

        /**
         * Purchase 클래스의 빌드 객체.
         */
        public static class PurchaseBuilder {

            /**
             * All fields start as null and are checked only in build().
             */
            @Nullable
            private String productId;

            @Nullable
            private String transactionId;

            @Nullable
            private String receipt;

            @Nullable
            private JSONObject purchaseData;

            /**
             * 상품의 아이디를 등록.
             *
             * @param productId 상품의 아이디
             * @return {@link Purchase.PurchaseBuilder} 객체
             */
            public PurchaseBuilder setProductId(@NonNull String productId) {
                this.productId = productId;
                return this;
            }

            /**
             * 상품의 TX 아이디를 등록.
             *
             * @param transactionId 상품의 TX 아이디
             * @return {@link Purchase.PurchaseBuilder} 객체
             */
            public PurchaseBuilder setTransactionId(@NonNull String transactionId) {
                this.transactionId = transactionId;
                return this;
            }

            /**
             * 영수증 ID를 등록.
             *
             * @param receipt 영수증 ID
             * @return {@link Purchase.PurchaseBuilder} 객체
             */
            public PurchaseBuilder setReceipt(@NonNull String receipt) {
                this.receipt = receipt;
                return this;
            }

            /**
             * 원스토어의 결제 상품 정보를 등록.
             *
             * @param purchaseData 원스토어의 결제 상품 정보
             * @return {@link Purchase.PurchaseBuilder} 객체
             */
            public PurchaseBuilder setPurchaseData(@Nullable JSONObject purchaseData) {
                this.purchaseData = purchaseData;
                return this;
            }

            /**
             * 등록한 옵션값을 기반으로 {@link Purchase} 객체를 생성함.
             *
             * @return {@link Purchase} 객체
             */
            public Purchase build() {
                Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");
                Validate.notNullOrEmpty(transactionId, "TX ID cannot be null or empty.");
                // Checks run in order and stop at the first failure. Empty strings are rejected as
                // well as null.
                Validate.notNullOrEmpty(receipt, "Receipt ID cannot be null or empty.");

                // purchaseData is passed on without a check and may be null.
                return new Purchase(productId, transactionId, receipt, purchaseData);
            }
        }

    }

    /**
     * 결제가 업데이트된 인앱 상품의 정보를 저장하는 객체.
     * <p>
     * {@link Purchase} 객체를 캡슐화한 객체.
     *
     * @see Purchase
     */
    final class UpdatedPurchase {

        @NonNull
        private final Purchase purchase;

        /**
         * Null when the purchase did not match the pending transaction in
         * OneStoreIapClientImpl.onResponse.
         */
        @Nullable
        private final Transaction transaction;

        private UpdatedPurchase(@NonNull Purchase purchase, @Nullable Transaction transaction) {
            this.purchase = purchase;
            this.transaction = transaction;
        }

        /**
         * 결제 상품에 대한 정보를 가져옴.
         *
         * @return 결제 상품에 대한 정보
         */
        @NonNull
        public Purchase getPurchase() {
            return purchase;
        }

        /**
         * 결제 요청 시 저장한 트랜잭션 정보를 가져옴.
         *
         * @return 결제에 대한 트랜잭션 정보
         */
        @Nullable
        public Transaction getTransaction() {
            return transaction;
        }

        /**
         * Transaction and Purchase are stored as plain objects rather than JSONObjects, so the
         * output holds their toString() text. A null transaction drops its key.
         */
        @NonNull
        JSONObject toJsonObject() throws JSONException {
            return new JSONObject()
                .putOpt("Transaction", transaction)
                .putOpt("Purchase", purchase);
        }

        /**
         * Returns null when serialization fails. The exception is only printed.
         */
        @Nullable
        String toJsonString() {
            try {
                return toJsonObject().toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Nullable
        String toPrettyJsonString() {
            try {
                return toJsonObject().toString(2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @NonNull
        @Override
        public String toString() {
            // Reads "UpdatedPurchase: null" if the pretty JSON could not be built.
            return "UpdatedPurchase: " + toPrettyJsonString();
        }

        /**
         * {@link UpdatedPurchase} 객체를 생성하기 위한 빌드 객체를 생성함.
         *
         * @return UpdatedPurchase 빌드 객체
         */
        public static UpdatedPurchaseBuilder builder() {
            return new UpdatedPurchaseBuilder();
        }

        /**
         * UpdatedPurchase 클래스의 빌드 객체.
         */
        public static class UpdatedPurchaseBuilder {

            @Nullable
            private Purchase purchase;

            @Nullable
            private Transaction transaction;

            /**
             * 결제 상품 정보를 등록.
             *
             * @param purchase 결제 상품의 상세 정보
             * @return {@link UpdatedPurchase.UpdatedPurchaseBuilder} 객체
             */
            public UpdatedPurchaseBuilder setPurchase(@NonNull Purchase purchase) {
                this.purchase = purchase;
                return this;
            }

            /**
             * 결제 요청 시 저장한 트랜잭션 정보를 등록.
             *
             * @param transaction 결제 요청한 상품의 트랜잭션 정보
             * @return {@link UpdatedPurchase.UpdatedPurchaseBuilder} 객체
             */
            public UpdatedPurchaseBuilder setTransaction(@NonNull Transaction transaction) {
                // Optional. Leaving it unset gives an UpdatedPurchase whose transaction is null.
                this.transaction = transaction;
                return this;
            }

            /**
             * 등록한 옵션값을 기반으로 {@link UpdatedPurchase} 객체를 생성함.
             *
             * @return {@link UpdatedPurchase} 객체
             */
            public UpdatedPurchase build() {
                // Only purchase is required, and only null is checked.
                Validate.notNull(purchase, "Purchase cannot be null or empty.");

                return new UpdatedPurchase(purchase, transaction);
            }
        }

    }

    /**
     * {@link OneStoreIapClientImpl} 객체를 생성할 때 사용하는 빌드 객체.
     */
    public static final class ClientBuilder {

        @NonNull
        private final Context context;

        @Nullable
        private String appKey;

        @Nullable
        private String appId;

        @Nullable
        private ServiceZone serviceZone;

        @Nullable
        private PurchasesResultListener listener;

        /**
         * 빌드 객체의 생성자.
         *
         * @param context Context 객체
         */
        ClientBuilder(@NonNull Context context) {
            // Unlike OneStoreIapService.Builder there is no service zone default here, so
            // setServiceZone must be called before build().
            this.context = context;
        }

        /**
         * 앱 키를 등록.
         *
         * @param appKey 등록할 앱 키
         * @return {@link OneStoreClient.ClientBuilder} 객체
         */
        ClientBuilder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * 앱 아이디를 등록.
         *
         * @param appId 앱 아이디
         * @return {@link OneStoreClient.ClientBuilder} 객체
         */
        ClientBuilder setAppId(@NonNull String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * 서비스 존 유형을 등록.
         *
         * @param serviceZone 서비스 존 유형
         * @return {@link OneStoreClient.ClientBuilder} 객체
         */
        ClientBuilder setServiceZone(@NonNull ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        /**
         * 인앱 상품의 결제 상태 변경에 대해 응답을 전달하기 위한 listener 객체를 등록.
         *
         * @param listener 인앱 상품의 결제 상태 변경에 대해 응답을 전달하기 위한 listener 객체
         * @return {@link OneStoreClient.ClientBuilder} 객체
         */
        ClientBuilder setListener(@NonNull PurchasesResultListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * 등록한 옵션값을 기반으로 {@link OneStoreClient} 객체를 생성함.
         *
         * @return {@link OneStoreClient} 객체
         */
        OneStoreClient build() {
            // Checks run in order and stop at the first failure. The app key and app ID must also
            // be non-empty.
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
            Validate.notNull(serviceZone, "Service zone cannot be null.");
            Validate.notNullOrEmpty(appId, "App ID cannot be null or empty.");
            Validate.notNull(listener, "Purchases updated listener cannot be null or empty.");

            // The argument order is context, appKey, serviceZone, appId, listener, which is not
            // the order the setters appear in.
            return new OneStoreIapClientImpl(context, appKey, serviceZone, appId, listener);
        }
    }
}
