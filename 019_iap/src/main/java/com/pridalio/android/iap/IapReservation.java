package com.pridalio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.util.Validate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 결제 예약 정보를 담는 클래스 입니다.
 */
public class IapReservation {
    @NonNull
    private final String productType;
    @NonNull
    private final String productId;
    @NonNull
    private final String paymentSeq;
    @NonNull
    private final String userId;
    @NonNull
    private final String accessToken;

    /**
     * Private so that instances come only from Builder.build(), which runs validateState first.
     * All fields are final, so a reservation never changes after construction.
     */
    private IapReservation(@NonNull String productType,
                           @NonNull String productId,
                           @NonNull String paymentSeq,
                           @NonNull String userId,
                           @NonNull String accessToken) {
        this.productType = productType;
        this.productId = productId;
        this.paymentSeq = paymentSeq;
        this.userId = userId;
        this.accessToken = accessToken;
    }

    /**
     * 빌더를 생성하고 반환 합니다.
     *
     * @return 빌더
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * 상품 타입을 반환 합니다.
     *
     * @return 상품 타입
     */
    @NonNull
    public String getProductType() {
        return productType;
    }

    /**
     * 상품 ID를 반환 합니다.
     *
     * @return 상품 ID
     */
    @NonNull
    public String getProductId() {
        return productId;
    }

    /**
     * 결제 시퀀스를 반환 합니다.
     *
     * @return 결제 시퀀스
     */
    @NonNull
    public String getPaymentSeq() {
        return paymentSeq;
    }

    /**
     * 회원 ID를 반환 합니다.
     *
     * @return 회원 ID
     */
    @NonNull
    public String getUserId() {
        return userId;
    }

    /**
     * access token을 반환 합니다.
     *
     * @return access token
     */
    @NonNull
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * putOpt skips null values, but build() has already checked every field, so all five keys are
     * normally present. Every field, accessToken included, is written here and so also appears in
     * toString output.
     */
    @NonNull
    public JSONObject toJsonObject() throws JSONException {
        return new JSONObject()
                .putOpt("productType", productType)
                .putOpt("productId", productId)
                .putOpt("paymentSeq", paymentSeq)
                .putOpt("userId", userId)
                .putOpt("accessToken", accessToken);
    }

    @Nullable
    public String toJsonString() {
        try {
            return toJsonObject().toString();
        } catch (JSONException e) {
            // A JSONException is only printed here. The method then returns null instead of
            // throwing, so callers must handle null.
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    public String toJsonPrettyString() {
        try {
            // Indents each nesting level by 2 spaces.
            return toJsonObject().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @NonNull
    @Override
    public String toString() {
        // If serialization fails, this prints "IapReservation: null".
        return "IapReservation: " + toJsonPrettyString();
    }

    /**
     * {@link IapReservation} 객체를 생성하기 위한 Builder 클래스 입니다.
     */
    public static class Builder {
        /**
         * Builder fields stay nullable until build(). The setters do no checking, so a null passed
         * to a setter is only caught in validateState.
         */
        @Nullable
        private String productType;
        @Nullable
        private String productId;
        @Nullable
        private String paymentSeq;
        @Nullable
        private String userId;
        @Nullable
        private String accessToken;

        /**
         * Private, so a Builder is obtained only through IapReservation.newBuilder().
         */
        private Builder() {
            super();
        }

        /**
         * Product type 을 설정 합니다.
         *
         * @param productType 상품 타입
         * @return Builder 객체
         */
        public Builder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        /**
         * Product ID를 설정 합니다.
         *
         * @param productId 상품 ID
         * @return Builder 객체
         */
        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * 결제 시퀀스 값을 설정 합니다.
         *
         * @param paymentSeq 결제 시퀀스
         * @return Builder 객체
         */
        public Builder setPaymentSequence(@NonNull String paymentSeq) {
            this.paymentSeq = paymentSeq;
            return this;
        }

        /**
         * User ID를 설정 합니다.
         *
         * @param userId 회원 ID
         * @return Builder 객체
         */
        public Builder setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * access token 값을 설정 합니다.
         *
         * @param accessToken access token
         * @return Builder 객체
         */
        public Builder setAccessToken(@NonNull String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        /**
         * {@link IapReservation} 객체를 생성해서 반환 합니다.
         *
         * @return 결제 예약 정보
         */
        public IapReservation build() {
            // Validation has to run before construction. Otherwise missing values would reach the
            // @NonNull fields of IapReservation.
            validateState();
            return new IapReservation(productType, productId, paymentSeq, userId, accessToken);
        }

        private void validateState() {
            // Each check passes the IapResultMessages text for its own field, so the message
            // identifies which value was missing.
            Validate.notNullOrEmpty(productType, IapResultMessages.NULL_PRODUCT_TYPE);
            Validate.notNullOrEmpty(productId, IapResultMessages.NULL_PRODUCT_ID);
            Validate.notNullOrEmpty(paymentSeq, IapResultMessages.NULL_PAYMENT_SEQUENCE);
            Validate.notNullOrEmpty(userId, IapResultMessages.NULL_USER_ID);
            Validate.notNullOrEmpty(accessToken, IapResultMessages.NULL_ACCESS_TOKEN);
        }
    }
}
