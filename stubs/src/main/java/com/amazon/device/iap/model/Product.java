// Stand-in for Amazon IAP's product data (com.amazon.device.iap.model.Product).
package com.amazon.device.iap.model;

public final class Product {
    private final String sku;
    private final ProductType productType;
    private final String title;
    private final String price;

    /** price is the localized text the store shows, e.g. "$0.99". */
    public Product(String sku, ProductType productType, String title, String price) {
        this.sku = sku;
        this.productType = productType;
        this.title = title;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public ProductType getProductType() {
        return productType;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "Product{sku=" + sku + ", type=" + productType + ", price=" + price + "}";
    }
}
