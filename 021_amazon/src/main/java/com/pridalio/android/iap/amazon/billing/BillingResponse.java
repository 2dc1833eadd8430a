package com.pridalio.android.iap.amazon.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * It is request result of Amazon Billing api.
 * 이는 Amazon Billing API의 요청 결과입니다.
 */
public class BillingResponse {
    /**
     * Taken from the Amazon response, or newly created for responses built by
     * BillingResponseUtil.createResponse.
     */
    @NonNull
    protected final RequestId requestId;

    /**
     * Success and failure checks read only the code inside this status.
     */
    @NonNull
    protected final BillingRequestStatus status;

    /**
     * Constructs a billing response.
     * BillingResponse 객체를 생성합니다.
     *
     * @param requestId `request ID` of Amazon Billing API.
     *                  Amazon Billing API의 `request ID` 입니다.
     * @param status    `request status` of Amazon Billing API.
     *                  Amazon Billing API의 `request 상태` 입니다.
     */
    BillingResponse(@NonNull RequestId requestId, @NonNull BillingRequestStatus status) {
        this.requestId = requestId;
        this.status = status;
    }

    /**
     * Get the `request ID` of the request.
     * 입력한 요청에 대한 `request ID`를 가져옵니다.
     *
     * @return `request ID` for the request.
     *         요청에 대한 `request ID` 입니다.
     */
    @NonNull
    public RequestId getRequestId() {
        return requestId;
    }

    /**
     * Get the `request status` for the request.
     * 요청에 대한 `request 상태`를 가져옵니다.
     *
     * @return `request 상태` for the request.
     *         요청에 대한 `request 상태` 입니다.
     */
    @NonNull
    public BillingRequestStatus getStatus() {
        return status;
    }

    @Override
    @NonNull
    public String toString() {
        return "BillingResponse{" +
                "requestId=" + requestId +
                ", status=" + status +
                '}';
    }

    /**
     * It is request result of Amazon Billing api: {@link PurchaseResponse}.
     * 이는 Amazon Billing API 의 요청 결과입니다: {@link PurchaseResponse}.
     */
    public static final class PurchaseBillingResponse extends BillingResponse {
        @Nullable
        private final UserData userData;

        @Nullable
        private final Receipt receipt;

        /**
         * Constructs a billing response wrapping `purchase response` of Amazon Billing API.
         * Amazon Billing API 의 `purchase response` 를 Warpping 하는 BillingResponse 객체를 생성합니다.
         *
         * @param response the response of the `request purchase` from the Amazon Billing API.
         *                 Amazon Billing API에서 `구매 요청` 에 대한 응답입니다.
         */
        PurchaseBillingResponse(@NonNull PurchaseResponse response) {
            // The status is mapped once, here. The Amazon response object itself is not kept, only
            // the fields pulled from it.
            super(response.getRequestId(), new BillingRequestStatus(response.getRequestStatus()));
            // Either value may be null, and the getters return them unchanged.
            this.userData = response.getUserData();
            this.receipt = response.getReceipt();
        }

        /**
         * Get result `user data` of `purchase request` from Amazon Billing API.
         * Amazon Billing API의 `구매 요청` 에 대한 `user data` 결과를 가져옵니다.
         *
         * @return `user data` of Amazon user. If fail to purchase, It will be null.
         *         Amazon user에 대한 `user data` 입니다. 구매를 실패한 경우 null 값이 반환됩니다.
         */
        @Nullable
        public UserData getUserData() {
            return userData;
        }

        /**
         * Get result `receipt` of `request purchase` from Amazon Billing API.
         * Amazon Billing API의 `구매 요청` 에 대한 `receipt` 결과를 가져옵니다.
         *
         * @return `receipt` of the purchase.
         *         구매에 대한 `receipt` 입니다.
         */
        @Nullable
        public Receipt getReceipt() {
            return receipt;
        }

        @Override
        @NonNull
        public String toString() {
            return "PurchaseBillingResponse{" +
                    "requestId=" + requestId +
                    ", status=" + status +
                    ", mUserData=" + userData +
                    ", mReceipt=" + receipt +
                    '}';
        }
    }

    /**
     * It is request result of Amazon Billing api: {@link PurchaseUpdatesResponse}.
     * 이는 Amazon Billing API 의 요청 결과입니다: {@link PurchaseUpdatesResponse}.
     */
    public static final class PurchaseUpdatesBillingResponse extends BillingResponse {
        @Nullable
        private final UserData userData;

        @Nullable
        private final List<Receipt> receipts;

        /**
         * Constructs a billing response wrapping `purchase 업데이트 response` of Amazon Billing API.
         * Amazon Billing API의 `purchase 업데이트 response` 를 Wrapping 하는 BillingResponse 객체를 생성합니다.
         *
         * @param response `purchase updates response` of Amazon Billing API.
         *                 Amazon Billing API의 `purchase updates response` 입니다.
         */
        PurchaseUpdatesBillingResponse(@NonNull PurchaseUpdatesResponse response) {
            // Status mapping goes through the PurchaseUpdatesResponse overload, so the message is
            // the status constant's name.
            super(response.getRequestId(), new BillingRequestStatus(response.getRequestStatus()));
            this.userData = response.getUserData();
            // Stored by reference, not copied. BlockingPurchaseUpdates passes this same list to
            // its callers.
            this.receipts = response.getReceipts();
        }

        /**
         * Get result `user data` of `purchase request` from Amazon Billing API.
         * Amazon Billing API의 `purchase 요청` 에 대한 `user data` 결과를 가져옵니다.
         *
         * @return `user data` of Amazon user. If fail to purchase, It will be null.
         *         Amazon user에 대한 `user data` 입니다. 구매를 실패한 경우 null 값이 반환됩니다.
         */
        @Nullable
        public UserData getUserData() {
            return userData;
        }

        /**
         * Get result `receipts` of `request purchase` from Amazon Billing API.
         * Amazon Billing API의 `request purchase` 에 대한 결과를 가져옵니다.
         *
         * @return `request purchase`에 대한 결과 입니다.
         */
        @Nullable
        public List<Receipt> getReceipts() {
            return receipts;
        }

        @Override
        @NonNull
        public String toString() {
            return "PurchaseUpdatesBillingResponse{" +
                    "requestId=" + requestId +
                    ", status=" + status +
                    ", mUserData=" + userData +
                    ", mReceipts=" + receipts +
                    '}';
        }
    }

    /**
     * It is request result of Amazon Billing api: {@link ProductDataResponse}.
     * 이는 Amazon Billing API 의 요청 결과입니다: {@link ProductDataResponse}.
     */
    public static final class ProductDataBillingResponse extends BillingResponse {
        @Nullable
        private final Map<String, Product> products;

        @Nullable
        private final Set<String> unavailableSkus;

        /**
         * Constructs a billing response wrapping `product data response` of Amazon Billing API.
         * Amazon Billing API의 `product data response` 를 Wrapping 하는 BillingResponse 객체를 생성합니다.
         *
         * @param response `product data response` of Amazon Billing API.
         *                 Amazon Billing API의 `product data response` 입니다.
         */
        ProductDataBillingResponse(@NonNull ProductDataResponse response) {
            super(response.getRequestId(), new BillingRequestStatus(response.getRequestStatus()));
            // Stored by reference. BlockingProductList copies only the values into a new list.
            this.products = response.getProductData();
            this.unavailableSkus = response.getUnavailableSkus();
        }

        /**
         * Get result of `product list` from Amazon product store.
         * Amazon 상품 스토어에서 `product list`에 대한 결과를 가져옵니다.
         *
         * @return Result of `product list` from Amazon product store.
         *         Amazon 상품 스토어에서 `product list`에 대한 결과입니다.
         */
        @Nullable
        public Map<String, Product> getProducts() {
            return products;
        }

        /**
         * Get invalid `product list` from Amazon product store.
         * Amazon 상품 스토어에서 유효하지 않는 `product list`를 가져옵니다.
         *
         * @return invalid `product list` from Amazon product store.
         *         Amazon 상품 스토어에서 유효하지 않는 `product list`입니다.
         */
        @Nullable
        public List<String> getUnavailableSkus() {
            // A null set stays null rather than becoming an empty list, so callers can tell
            // missing data from an empty result.
            if (unavailableSkus == null) {
                return null;
            }

            // A new list on every call, so callers may change it without touching the stored set.
            // The order follows the set's iteration order.
            return new ArrayList<>(unavailableSkus);
        }

        @Override
        @NonNull
        public String toString() {
            return "ProductDataBillingResponse{" +
                    "requestId=" + requestId +
                    ", status=" + status +
                    ", mProductData=" + products +
                    ", mUnavailableSkus=" + unavailableSkus +
                    '}';
        }
    }

    /**
     * It is request result of Amazon Billing api: {@link UserDataResponse}.
     * 이는 Amazon Billing API 의 요청 결과입니다: {@link UserDataResponse}.
     */
    public static final class UserDataBillingResponse extends BillingResponse {
        @Nullable
        private final UserData userData;

        /**
         * Constructs a billing response wrapping `user data response` of Amazon Billing API.
         * Amazon Billing API의 `user data response` 를 Wrapping 하는 BillingResponse 객체를 생성합니다.
         *
         * @param response UserDataResponse returned by calling `PurchasingService.getUserData()`.
         *                 `PurchasingService.getUserData()` 를 호출 한 결과 반환된 UserDataResponse.
         */
        UserDataBillingResponse(@NonNull UserDataResponse response) {
            // User data may be null. The status mapping keeps FAILED as FAILED, unlike purchases.
            super(response.getRequestId(), new BillingRequestStatus(response.getRequestStatus()));
            this.userData = response.getUserData();
        }

        /**
         * obtain `user data` from Amazon user.
         * Amazon user에 대한 `user data` 가져옵니다.
         *
         * @return `user data` of Amazon user. If fail to get user data, It will be null.
         *         Amazon user에 대한 `user data` 입니다. user data를 가져오는 데 실패한 경우 null 값이 반환됩니다.
         */
        @Nullable
        public UserData getUserData() {
            return userData;
        }

        @Override
        @NonNull
        public String toString() {
            return "UserDataBillingResponse{" +
                    "requestId=" + requestId +
                    ", status=" + status +
                    ", mUserData=" + userData +
                    '}';
        }
    }
}
