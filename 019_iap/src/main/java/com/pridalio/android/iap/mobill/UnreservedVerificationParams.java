/*
 * Holds what is needed to verify a purchase that was not reserved beforehand: the store's purchase
 * data and optional signature, plus product, price, currency, user and country. A Builder gathers
 * values through chained setters. build validates the six required fields, constructs the object,
 * and then attaches extras and headers. Extras are copied into a new map at build time, while
 * headers are kept by reference.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.util.Validate;

import java.util.HashMap;
import java.util.Map;

public class UnreservedVerificationParams {

    @NonNull
    private final String productId;

    @NonNull
    private final String purchaseData;

    @Nullable
    private final String purchaseSignature;

    /**
     * Boxed so an unset price is null in the builder; getPrice unboxes it to a primitive float.
     */
    @NonNull
    private final Float price;

    @NonNull
    private final String priceCurrencyCode;

    @NonNull
    private final String userId;

    @NonNull
    private final String countryCode;


    private UnreservedVerificationParams(@NonNull String productId,
                                         @NonNull String purchaseData,
                                         @Nullable String purchaseSignature,
                                         @NonNull Float price,
                                         @NonNull String priceCurrencyCode,
                                         @NonNull String userId,
                                         @NonNull String countryCode) {
        super();
        this.productId = productId;
        this.purchaseData = purchaseData;
        this.purchaseSignature = purchaseSignature;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
        this.userId = userId;
        this.countryCode = countryCode;
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    @NonNull
    public String getPurchaseData() {
        return purchaseData;
    }

    @Nullable
    public String getPurchaseSignature() {
        return purchaseSignature;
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

    /**
     * Typed with Object values although the builder accepts String values; build widens them by
     * copying into a HashMap<String, Object>.
     */
    @Nullable
    private Map<String, Object> extras;

    /**
     * Shares the caller's map instance, unlike extras.
     */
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

    /**
     * Same as calling the public Builder constructor directly.
     */
    public static Builder newBuilder() {
        return new Builder();
    }


    public static class Builder {

        @Nullable
        private String productId;
        @Nullable
        private String purchaseData;
        @Nullable
        private String purchaseSignature;
        /**
         * Stays null until setPrice is called, so build's Validate.notNull check can see a missing
         * price.
         */
        @Nullable
        private Float price;
        @Nullable
        private String priceCurrencyCode;
        @Nullable
        private String userId;
        @Nullable
        private String countryCode;


        /**
         * Public, so a builder can be made either here or through newBuilder.
         */
        public Builder() {
            super();
        }

        @NonNull
        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        @NonNull
        public Builder setPurchaseData(@NonNull String purchaseData) {
            this.purchaseData = purchaseData;
            return this;
        }

        /**
         * Optional: build does not validate it, so null passes through to getPurchaseSignature.
         */
        @NonNull
        public Builder setPurchaseSignature(@Nullable String purchaseSignature) {
            this.purchaseSignature = purchaseSignature;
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

        @NonNull
        public Builder setCountryCode(@NonNull String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        @Nullable
        private Map<String, String> extras;

        @Nullable
        private Map<String, String> headers;

        @NonNull
        public Builder setExtras(@Nullable Map<String, String> extras) {
            // Stored by reference here; the copy happens only in build.
            this.extras = extras;
            return this;
        }

        @NonNull
        public Builder setHeaders(@Nullable Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        /**
         * May be called more than once. Each call yields a new object with its own extras copy but
         * the same headers map.
         */
        @NonNull
        public UnreservedVerificationParams build() {
            // String fields must be non-empty and price only non-null; purchaseSignature, extras
            // and headers are optional.
            Validate.notNullOrEmpty(productId, "Product ID cannot be null.");
            Validate.notNullOrEmpty(purchaseData, "Purchase data cannot be null.");
            Validate.notNull(price, "Price cannot be null.");
            Validate.notNullOrEmpty(priceCurrencyCode, "Price currency code cannot be null or empty.");
            Validate.notNullOrEmpty(userId, "User ID cannot be null or empty.");
            Validate.notNullOrEmpty(countryCode, "Country code cannot be null or empty.");

            UnreservedVerificationParams params = new UnreservedVerificationParams(productId, purchaseData, purchaseSignature,
                    price, priceCurrencyCode, userId, countryCode);
            // A shallow copy: adding or removing entries in the caller's map after build does not
            // change the params, and a null map stays null.
            params.extras = extras != null ? new HashMap<String, Object>(extras) : null;
            // No copy here, so later changes to the caller's headers map show through getHeaders.
            params.headers = headers;
            return params;
        }

    }

}
