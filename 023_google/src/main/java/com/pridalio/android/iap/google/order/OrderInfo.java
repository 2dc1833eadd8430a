package com.pridalio.android.iap.google.order;

import androidx.annotation.Nullable;

/**
 * The order that the former SDK kept in a purchase's developer payload (JSON): whose it is, and either the reserved
 * order ({@link InAppOrder}) or the subscription's type and price ({@link SubsOrder}).
 */
public abstract class OrderInfo {

    @Nullable
    private final String userId;

    OrderInfo(@Nullable String userId) {
        this.userId = userId;
    }

    /** The transaction user ID of the order's user. */
    @Nullable
    public String getUserId() {
        return userId;
    }
}
