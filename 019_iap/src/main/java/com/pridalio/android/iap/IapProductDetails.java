package com.pridalio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product of the billing server together with the store's price at query time.
 */
public class IapProductDetails extends IapProduct {

    static final String KEY_PRICE = "price";
    static final String KEY_PRICE_AMOUNT_MICROS = "priceAmountMicros";
    static final String KEY_PRICE_CURRENCY_CODE = "priceCurrencyCode";
    static final String KEY_LOCALIZED_PRICE = "localizedPrice";

    private final float price;

    private final long priceAmountMicros;

    @Nullable
    private final String priceCurrencyCode;

    @Nullable
    private final String localizedPrice;

    private IapProductDetails(@NonNull IapProduct product,
                              float price,
                              long priceAmountMicros,
                              @Nullable String priceCurrencyCode,
                              @Nullable String localizedPrice) {
        super(product);
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
        this.localizedPrice = localizedPrice;
    }

    public float getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    @Nullable
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @Nullable
    public String getLocalizedPrice() {
        return localizedPrice;
    }

    @NonNull
    @Override
    public JSONObject toJsonObject() throws JSONException {
        return super.toJsonObject()
                .putOpt(KEY_PRICE, price)
                .putOpt(KEY_PRICE_AMOUNT_MICROS, priceAmountMicros)
                .putOpt(KEY_PRICE_CURRENCY_CODE, priceCurrencyCode)
                .putOpt(KEY_LOCALIZED_PRICE, localizedPrice);
    }

    @NonNull
    @Override
    public String toString() {
        return "IapProductDetails: " + toJsonPrettyString();
    }

    /**
     * Starts from an {@link IapProduct} of the billing server and adds the store's values.
     */
    public static class Builder extends IapProduct.Builder {

        private float price;

        private long priceAmountMicros;

        @Nullable
        private String priceCurrencyCode;

        @Nullable
        private String localizedPrice;

        public Builder(@NonNull IapProduct product) {
            super(product);
        }

        @Override
        public Builder setProductId(@NonNull String productId) {
            super.setProductId(productId);
            return this;
        }

        @Override
        public Builder setProductSequence(@NonNull String productSequence) {
            super.setProductSequence(productSequence);
            return this;
        }

        @Override
        public Builder setProductType(@NonNull @ProductType String productType) {
            super.setProductType(productType);
            return this;
        }

        @Override
        public Builder setProductTitle(@NonNull String productTitle) {
            super.setProductTitle(productTitle);
            return this;
        }

        @Override
        public Builder setProductDescription(@NonNull String productDescription) {
            super.setProductDescription(productDescription);
            return this;
        }

        @Override
        public Builder setActivated(boolean activated) {
            super.setActivated(activated);
            return this;
        }

        public Builder setPrice(float price) {
            this.price = price;
            return this;
        }

        public Builder setPriceAmountMicros(long priceAmountMicros) {
            this.priceAmountMicros = priceAmountMicros;
            return this;
        }

        public Builder setPriceCurrencyCode(@Nullable String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        public Builder setLocalizedPrice(@Nullable String localizedPrice) {
            this.localizedPrice = localizedPrice;
            return this;
        }

        @Override
        public IapProductDetails build() {
            return new IapProductDetails(super.build(), price, priceAmountMicros, priceCurrencyCode, localizedPrice);
        }
    }
}
