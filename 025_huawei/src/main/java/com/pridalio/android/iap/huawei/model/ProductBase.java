package com.pridalio.android.iap.huawei.model;

import androidx.annotation.NonNull;

/**
 * The common information of product.
 */
public abstract class ProductBase {

    /* product type. */
    @NonNull
    private final String productType;

    /* product ID. */
    @NonNull
    private final String productId;

    /**
     * Constructor.
     *
     * @param productType product type
     * @param productId product ID
     */
    public ProductBase(@NonNull String productType, @NonNull String productId) {
        // This constructor does not check either value. The PaymentProduct and PurchaseDetails
        // builders reject a null or empty product type or ID before calling it.
        this.productType = productType;
        this.productId = productId;
    }

    /**
     * Returns the product type.
     *
     * @return product type
     */
    @NonNull
    public String getProductType() {
        return productType;
    }

    /**
     * Returns the product ID.
     *
     * @return product ID
     */
    @NonNull
    public String getProductId() {
        return productId;
    }

}
