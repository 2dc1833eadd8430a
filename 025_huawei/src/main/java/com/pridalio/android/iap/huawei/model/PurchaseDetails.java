package com.pridalio.android.iap.huawei.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.util.Validate;

/**
 * Product information that paid by user.
 */
public class PurchaseDetails extends ProductBase {

    /* price amount micros */
    private final long priceAmountMicros;

    /* price currency code */
    @NonNull
    private final String priceCurrencyCode;

    /* user ID */
    @NonNull
    private final String userId;

    /**
     * Constructor.
     *
     * @param productType product type
     * @param productId product ID
     * @param priceAmountMicros price amount micros
     * @param priceCurrencyCode price currency code
     * @param userId user ID
     */
    private PurchaseDetails(@NonNull String productType, @NonNull String productId,
                            long priceAmountMicros, @NonNull String priceCurrencyCode,
                            @NonNull String userId) {
        super(productType, productId);
        // The amount is stored as given. No range or sign check is made, so zero and negative
        // values are accepted.
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
        this.userId = userId;
    }

    /**
     * Returns the price amount micros.
     *
     * @return price amount micros
     */
    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    /**
     * Returns the price currency code.
     *
     * @return price currency code
     */
    @NonNull
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    /**
     * Returns the user ID.
     *
     * @return user ID
     */
    @NonNull
    public String getUserId() {
        return userId;
    }

    /**
     * Returns a builder for {@link PurchaseDetails}.
     *
     * @return builder
     */
    public static Builder builder() {
        // Each call returns a new builder. Its string fields start as null and priceAmountMicros
        // starts at 0.
        return new Builder();
    }

    /**
     * Builder for {@link PurchaseDetails}.
     */
    public static class Builder {
        /* The product type. */
        @Nullable
        private String productType;

        /* The product ID. */
        @Nullable
        private String productId;

        /* The price amount micros. */
        private long priceAmountMicros;

        /* The price currency code. */
        @Nullable
        private String priceCurrencyCode;

        /* The user ID. */
        @Nullable
        private String userId;

        /**
         * Empty constructor.
         */
        private Builder() {
        }

        /**
         * Sets the product type.
         *
         * @param productType product type
         * @return this builder
         */
        public Builder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        /**
         * Sets the product ID.
         *
         * @param productId product ID
         * @return this builder
         */
        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * Sets the price amount micros.
         *
         * @param priceAmountMicros price amount micros
         * @return this builder
         */
        public Builder setPriceAmountMicros(long priceAmountMicros) {
            // The amount is in millionths of the currency unit: a price of 1.99 is 1990000 micros.
            this.priceAmountMicros = priceAmountMicros;
            return this;
        }

        /**
         * Sets the price currency code.
         *
         * @param priceCurrencyCode price currency code
         * @return this builder
         */
        public Builder setPriceCurrencyCode(@NonNull String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        /**
         * Sets the user ID.
         *
         * @param userId user ID
         * @return this builder
         */
        public Builder setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * Returns the {@link PurchaseDetails} that is created from this builder.
         *
         * @return {@link PurchaseDetails}
         */
        public PurchaseDetails build() {
            // Only the string fields are checked. priceAmountMicros is a primitive that defaults
            // to 0, so a builder whose price was never set still builds with a price of 0.
            Validate.notNullOrEmpty(productType, "Product type cannot be null or empty.");
            Validate.notNullOrEmpty(productId, "Product ID cannot be null or empty.");
            Validate.notNullOrEmpty(priceCurrencyCode, "Price currency code cannot be null or empty.");
            Validate.notNullOrEmpty(userId, "User ID cannot be null or empty.");

            // The values are copied at build time, so the builder can be changed and reused
            // without affecting this instance.
            return new PurchaseDetails(productType, productId, priceAmountMicros,
                    priceCurrencyCode, userId);
        }
    }

}
