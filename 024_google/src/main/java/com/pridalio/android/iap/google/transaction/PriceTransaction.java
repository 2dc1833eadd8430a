package com.pridalio.android.iap.google.transaction;

import androidx.annotation.NonNull;

/**
 * A purchase that was not reserved: the billing server verifies it with the product's price and the user.
 */
public class PriceTransaction extends Transaction {

    private final long priceMicros;
    @NonNull
    private final String currencyCode;

    PriceTransaction(@NonNull String category, @NonNull String productId, @NonNull String userId, long priceMicros,
                     @NonNull String currencyCode) {
        super(category, productId, userId);
        this.priceMicros = priceMicros;
        this.currencyCode = currencyCode;
    }

    public long getPriceMicros() {
        return priceMicros;
    }

    @NonNull
    public String getCurrencyCode() {
        return currencyCode;
    }

    @NonNull
    @Override
    public String toString() {
        return "PriceTransaction{category='" + getCategory() + "', productId='" + getProductId() + "', priceMicros="
                + priceMicros + ", currencyCode='" + currencyCode + "'}";
    }
}
