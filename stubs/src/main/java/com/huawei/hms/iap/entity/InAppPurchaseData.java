// Stand-in for Huawei HMS IAP's com.huawei.hms.iap.entity.InAppPurchaseData: a purchase, parsed from its JSON data.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseData {

    private final String productId;
    private final String purchaseToken;
    private final int purchaseState;
    private final String developerPayload;
    private final String orderID;

    public InAppPurchaseData(String purchaseData) throws JSONException {
        JSONObject json = new JSONObject(purchaseData);
        productId = json.getString("productId");
        purchaseToken = json.getString("purchaseToken");
        purchaseState = json.optInt("purchaseState", -1);
        developerPayload = json.has("developerPayload") ? json.getString("developerPayload") : null;
        orderID = json.optString("orderId", null);
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOrderID() {
        return orderID;
    }
}
