package com.pridalio.android.iap.google.order;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A reserved in-app order of the former SDK: its order data (JSON with productType and paymentSeq) and signature.
 */
public class InAppOrder extends OrderInfo {

    @NonNull
    private final String orderData;
    @Nullable
    private final String signature;

    InAppOrder(@Nullable String userId, @NonNull String orderData, @Nullable String signature) {
        super(userId);
        this.orderData = orderData;
        this.signature = signature;
    }

    @NonNull
    public String getOrderData() {
        return orderData;
    }

    @Nullable
    public String getSignature() {
        return signature;
    }
}
