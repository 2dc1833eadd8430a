package com.pridalio.android.iap.google.transaction;

import androidx.annotation.NonNull;

/**
 * What the SDK knows of a Google Play purchase before the billing server verifies it: the product type (its
 * category), the product, and whose it is. A {@link ReceiptTransaction} was reserved; a {@link PriceTransaction}
 * was not and is verified with its price.
 */
public abstract class Transaction {

    @NonNull
    private final String category;
    @NonNull
    private final String productId;
    @NonNull
    private final String userId;

    Transaction(@NonNull String category, @NonNull String productId, @NonNull String userId) {
        this.category = category;
        this.productId = productId;
        this.userId = userId;
    }

    /** The product type (CONSUMABLE, AUTO_RENEWABLE, ...). */
    @NonNull
    public String getCategory() {
        return category;
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    @NonNull
    public String getUserId() {
        return userId;
    }
}
