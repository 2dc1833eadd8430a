/*
 * Holds the product, price, currency, user and country data for a payment reservation, and is
 * created only through its Builder. The builder collects values through chained setters. build
 * then checks the five required fields with Validate, passes them with the optional payload and
 * extras to the private constructor, and sets product type and headers on the new object
 * afterwards. Once built, the params have no setters, but the extras and headers maps are the
 * caller's own instances.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.util.Validate;

import java.util.Map;

public class ReservationParams {

    @NonNull
    private final String productId;
    /**
     * Boxed so the builder can tell an unset price (null) from a price of 0; getPrice unboxes it.
     */
    @NonNull
    private final Float price;
    @NonNull
    private final String priceCurrencyCode;
    @NonNull
    private final String userId;
    @NonNull
    private final String countryCode;
    @Nullable
    private final String developerPayload;
    /** nullable */
    @Nullable
    private final Map<String, String> extras;


    /**
     * Reachable only from Builder.build, which has already validated the required arguments.
     */
    private ReservationParams(@NonNull String productId,
                              @NonNull Float price,
                              @NonNull String priceCurrencyCode,
                              @NonNull String userId,
                              @NonNull String countryCode,
                              @Nullable String developerPayload,
                              @Nullable Map<String, String> extras) {
        super();
        this.productId = productId;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
        this.userId = userId;
        this.countryCode = countryCode;
        this.developerPayload = developerPayload;
        this.extras = extras;
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    public float getPrice() {
        return price;
    }

    @NonNull
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @NonNull
    public String getUserId() {
        return userId;
    }

    @NonNull
    public String getCountryCode() {
        return countryCode;
    }

    @Nullable
    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Nullable
    public Map<String, String> getExtras() {
        return extras;
    }

    /**
     * Not final and not a constructor argument: only build assigns it, right after construction,
     * so it stays null when setProductType was never called.
     */
    @Nullable
    private String productType;

    /**
     * Assigned the same way as productType. The map is stored by reference, so later edits to the
     * caller's map show through getHeaders.
     */
    @Nullable
    private Map<String, String> headers;

    @Nullable
    public String getProductType() {
        return productType;
    }

    @Nullable
    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * The only way to get a Builder, since its constructor is private.
     */
    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * 결제 예약 및 검증에 필요한 데이터 생성을 위해 상품, 결제, 사용자 정보를 설정하는 클래스이다.
     *
     * @see ReservationParams
     */
    public static class Builder {

        @Nullable
        private String productId;
        /**
         * Null until setPrice is called, which is what Validate.notNull in build checks.
         */
        @Nullable
        private Float price;
        @Nullable
        private String priceCurrencyCode;
        @Nullable
        private String userId;
        @Nullable
        private String countryCode;
        @Nullable
        private String developerPayload;
        @Nullable
        private Map<String, String> extras;


        private Builder() {
            super();
        }

        @NonNull
        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        @NonNull
        public Builder setPrice(float price) {
            this.price = price;
            return this;
        }

        @NonNull
        public Builder setPriceCurrencyCode(@NonNull String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        @NonNull
        public Builder setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * 국가 코드를 설정한다.
         *
         * @param countryCode 국가 코드
         * @return 본 객체
         */
        @NonNull
        public Builder setCountryCode(@NonNull String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        /**
         * 앱에서 제공하는 개발자 정의 데이터를 입력한다.
         *
         * @param developerPayload 개발자 정의 데이터
         * @return 본 객체
         */
        @NonNull
        public Builder setDeveloperPayload(@Nullable String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        /**
         * 추가로 전달할 {@code Key-Value} 데이터를 설정한다.
         * <p>
         * 예시:
         * <pre>
         *  <code>
         *      Map<String, String> extras = new HashMap<>();
         *      extras.put("productName", "3일간 사용권");
         *      builder.setExtras(extras);
         *  </code>
         * </pre>
         *
         * @param extras 상품 데이터
         * @return 본 객체
         */
        @NonNull
        public Builder setExtras(@Nullable Map<String, String> extras) {
            // The map is kept by reference, not copied, both here and in build.
            this.extras = extras;
            return this;
        }

        @Nullable
        private String productType;

        @Nullable
        private Map<String, String> headers;

        @NonNull
        public Builder setProductType(@Nullable String productType) {
            this.productType = productType;
            return this;
        }

        @NonNull
        public Builder setHeaders(@Nullable Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        /**
         * Each call creates a new params object from the builder's current values, so one builder
         * can produce several. All of them share the same extras and headers maps.
         */
        @NonNull
        public ReservationParams build() {
            // productId, currency, userId and countryCode go through notNullOrEmpty, and price
            // only through notNull since it is a number. developerPayload, extras, productType and
            // headers are not checked.
            Validate.notNullOrEmpty(productId, "ProductId cannot be null or empty.");
            Validate.notNull(price, "Price cannot be null.");
            Validate.notNullOrEmpty(priceCurrencyCode, "Price currency code cannot be null or empty.");
            Validate.notNullOrEmpty(userId, "User ID cannot be null or empty.");
            Validate.notNullOrEmpty(countryCode, "Country code cannot be null or empty.");

            ReservationParams params = new ReservationParams(productId, price, priceCurrencyCode, userId, countryCode, developerPayload, extras);
            // These two fields are set after construction because the constructor's signature does
            // not take them.
            params.productType = productType;
            params.headers = headers;
            return params;
        }

    }

}
