package com.pridalio.android.iap.google.order;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A subscription order: its product type, price and currency.
 */
public class SubsOrder extends OrderInfo {

    @NonNull
    private final String type;
    private final long priceMicros;
    @NonNull
    private final String currency;

    public SubsOrder(@Nullable String userId, @NonNull String type, long priceMicros, @NonNull String currency) {
        super(userId);
        this.type = type;
        this.priceMicros = priceMicros;
        this.currency = currency;
    }

    @NonNull
    public String getType() {
        return type;
    }

    public long getPriceMicros() {
        return priceMicros;
    }

    @NonNull
    public String getCurrency() {
        return currency;
    }
}
