package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.util.Validate;

import java.util.HashMap;
import java.util.Map;

/**
 * 결제 예약 후 발급된 결제 고유 번호를 이용하여 해당 결제가 실제로 완료되었는지
 * 영수증 유효성을 검증하기 위해 처리한다.
 */
public class ReservedVerificationParams {

    @NonNull
    private final String productId;

    @NonNull
    private final String paymentSequence;

    @NonNull
    private final String purchaseData;

    /**
     * Optional. build does not check it.
     */
    @Nullable
    private final String purchaseSignature;


    /**
     * Private, so instances come only from Builder.build.
     */
    private ReservedVerificationParams(@NonNull String productId,
                                       @NonNull String paymentSeq,
                                       @NonNull String purchaseData,
                                       @Nullable String purchaseSignature) {
        super();
        this.productId = productId;
        this.paymentSequence = paymentSeq;
        this.purchaseData = purchaseData;
        this.purchaseSignature = purchaseSignature;
    }

    /**
     * 구매하고자 하는 상품 ID를 반환한다.
     *
     * @return 요청할 상품 ID
     */
    @NonNull
    public String getProductId() {
        return productId;
    }

    /**
     * 결제 고유 번호를 반환한다.
     *
     * @return 결제 고유 번호
     */
    @Nullable
    public String getPaymentSequence() {
        return paymentSequence;
    }

    /**
     * SDK를 통해 전달받은 정보를 이용하여 만들어지는 검증을 위한 데이터를 반환한다.
     *
     * @return 검증 데이터
     */
    @NonNull
    public String getPurchaseData() {
        return purchaseData;
    }

    /**
     * SDK를 통해 전달받은 서명을 반환한다.
     *
     * @return 검증 서명. 없으면 {@code null}
     */
    @Nullable
    public String getPurchaseSignature() {
        return purchaseSignature;
    }

    @Nullable
    private Map<String, Object> extras;

    @Nullable
    private Map<String, String> headers;

    @Nullable
    public Map<String, Object> getExtras() {
        return extras;
    }

    @Nullable
    public Map<String, String> getHeaders() {
        return headers;
    }

    public static Builder newBuilder() {
        return new Builder();
    }


    public static class Builder {

        @Nullable
        private String productId;
        @Nullable
        private String paymentSequence;
        @Nullable
        private String purchaseData;
        @Nullable
        private String purchaseSignature;


        /**
         * 구매하고자 하는 상품을 정의한다.
         *
         * @param productId 앱 스토어에 등록한 상품 ID
         * @return 본 객체
         */
        @NonNull
        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * 서버로부터 발급받은 결제 고유 번호를 설정한다.
         *
         * @param paymentSeq 결제 고유 번호
         * @return 본 객체
         */
        @NonNull
        public Builder setPaymentSequence(@NonNull String paymentSeq) {
            this.paymentSequence = paymentSeq;
            return this;
        }

        /**
         * SDK를 통해 구매하였을 때의 리스너를 통해 전달받은 데이터를 설정한다.
         *
         * @param purchaseData 결제 완료 후 전달되는 검증 데이터
         * @return 본 객체
         */
        @NonNull
        public Builder setPurchaseData(@NonNull String purchaseData) {
            this.purchaseData = purchaseData;
            return this;
        }

        /**
         * SDK를 통해 구매하였을 때의 리스너를 통해 전달받은 검증 서명을 설정한다.
         *
         * @param purchaseSignature 결제 완료 후 전달되는 영수증 서명
         * @return 본 객체
         */
        @NonNull
        public Builder setPurchaseSignature(@Nullable String purchaseSignature) {
            this.purchaseSignature = purchaseSignature;
            return this;
        }

        @Nullable
        private Map<String, String> extras;

        @Nullable
        private Map<String, String> headers;

        @NonNull
        public Builder setExtras(@Nullable Map<String, String> extras) {
            this.extras = extras;
            return this;
        }

        @NonNull
        public Builder setHeaders(@Nullable Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        /**
         * 설정한 내용을 바탕으로 결제 예약 및 영수증 검증에 필요한 데이터를 생성하여 반환한다.
         *
         * @return 필요한 데이터
         */
        @NonNull
        public ReservedVerificationParams build() {
            // productId, paymentSequence and purchaseData are checked here. purchaseSignature is
            // left unchecked and may be null.
            Validate.notNullOrEmpty(productId, "Product ID cannot be null.");
            Validate.notNullOrEmpty(paymentSequence, "Payment sequence cannot be null.");
            Validate.notNullOrEmpty(purchaseData, "Purchase data cannot be null.");

            ReservedVerificationParams params = new ReservedVerificationParams(productId, paymentSequence, purchaseData, purchaseSignature);
            params.extras = extras != null ? new HashMap<String, Object>(extras) : null;
            params.headers = headers;
            return params;
        }

    }

}
