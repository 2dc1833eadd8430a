// Stand-in for Amazon IAP's purchase receipt (com.amazon.device.iap.model.Receipt).
package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class Receipt {
    private final String receiptId;
    private final String sku;
    private final ProductType productType;
    private final long purchaseDate;
    private final boolean canceled;

    public Receipt(String receiptId, String sku, ProductType productType, long purchaseDate, boolean canceled) {
        this.receiptId = receiptId;
        this.sku = sku;
        this.productType = productType;
        this.purchaseDate = purchaseDate;
        this.canceled = canceled;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public String getSku() {
        return sku;
    }

    public ProductType getProductType() {
        return productType;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public JSONObject toJSON() {
        try {
            return new JSONObject()
                    .put("receiptId", receiptId)
                    .put("sku", sku)
                    .put("itemType", productType.name())
                    .put("purchaseDate", purchaseDate)
                    .put("canceled", canceled);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "Receipt" + toJSON();
    }
}
