/*
 * Describes a transaction with a price amount and currency code instead of a payment sequence. A
 * Builder collects the values and checks the string fields before calling the private constructor.
 * Its JSON adds "priceAmountMicros" and "priceCurrencyCode" to the base keys. The inherited string
 * helpers serialize it, and toString prefixes the indented JSON.
 */
package com.pridalio.android.iap.amazon.transaction;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.util.Validate;

import org.json.JSONException;
import org.json.JSONObject;

public final class UnreservedTransaction extends BaseTransaction {
    /**
     * Stored exactly as given to the builder, with no range check, so zero or negative amounts
     * pass through.
     */
    private final long priceAmountMicros;
    @NonNull
    private final String priceCurrencyCode;

    /**
     * Private, so the builder's build method is the only way to create an instance.
     */
    private UnreservedTransaction(@NonNull String productType, @NonNull String productId, long priceAmountMicros, @NonNull String priceCurrencyCode) {
        super(productType, productId);
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public long getPriceAmountMicros() {
        return this.priceAmountMicros;
    }

    @NonNull
    public String getPriceCurrencyCode() {
        return this.priceCurrencyCode;
    }

    @NonNull
    @Override
    public JSONObject toJson() throws JSONException {
        // Boxing the long makes putOpt store a JSON number, so the output holds an integer such as
        // 1500000 rather than a string.
        return super.toJson().putOpt("priceAmountMicros", Long.valueOf(this.priceAmountMicros)).putOpt("priceCurrencyCode", this.priceCurrencyCode);
    }

    @NonNull
    public String toString() {
        return "IapUnreservedTransaction: " + toPrettyJsonString();
    }

    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        @Nullable
        private String productId;
        @Nullable
        private String productType;
        /**
         * Defaults to 0 when setPriceAmountMicros is never called, because build checks only the
         * three string fields.
         */
        private long priceAmountMicros;
        @Nullable
        private String priceCurrencyCode;

        private Builder() {
        }

        public Builder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setPriceAmountMicros(long priceAmountMicros) {
            this.priceAmountMicros = priceAmountMicros;
            return this;
        }

        public Builder setPriceCurrencyCode(@NonNull String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        public UnreservedTransaction build() {
            Validate.notNullOrEmpty(this.productType, "Product type cannot be null or empty.");
            Validate.notNullOrEmpty(this.productId, "Product ID cannot be null or empty.");
            Validate.notNullOrEmpty(this.priceCurrencyCode, "Price currency code cannot be null or empty.");
            return new UnreservedTransaction(this.productType, this.productId, this.priceAmountMicros, this.priceCurrencyCode);
        }
    }
}
