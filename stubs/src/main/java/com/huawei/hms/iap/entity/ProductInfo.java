// Stand-in for Huawei HMS IAP's com.huawei.hms.iap.entity.ProductInfo: a product as the store sells it.
package com.huawei.hms.iap.entity;

public class ProductInfo {
    private final int priceType;
    private final String productId;
    private final String productName;
    private final String productDesc;
    private final long microsPrice;
    private final String currency;

    public ProductInfo(int priceType, String productId, String productName, String productDesc,
                       long microsPrice, String currency) {
        this.priceType = priceType;
        this.productId = productId;
        this.productName = productName;
        this.productDesc = productDesc;
        this.microsPrice = microsPrice;
        this.currency = currency;
    }

    public int getPriceType() {
        return priceType;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public long getMicrosPrice() {
        return microsPrice;
    }

    public String getCurrency() {
        return currency;
    }

    /** The price as shown to the user. */
    public String getPrice() {
        return currency + " " + java.math.BigDecimal.valueOf(microsPrice, 6).stripTrailingZeros().toPlainString();
    }
}
