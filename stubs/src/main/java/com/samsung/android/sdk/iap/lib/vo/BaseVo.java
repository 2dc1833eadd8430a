// Stand-in for Samsung IAP's common item fields (com.samsung.android.sdk.iap.lib.vo): an item as the
// Galaxy Store describes it, kept as the JSON text the store hands out (getJsonString).
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONObject;

public class BaseVo {
    final JSONObject json;

    BaseVo(JSONObject json) {
        this.json = json;
    }

    String text(String key) {
        return json.has(key) ? json.optString(key) : null;
    }

    public String getItemId() {
        return text("itemId");
    }

    public String getItemName() {
        return text("itemName");
    }

    public Double getItemPrice() {
        return json.has("itemPrice") ? json.optDouble("itemPrice") : null;
    }

    public String getItemPriceString() {
        return text("itemPriceString");
    }

    public String getCurrencyUnit() {
        return text("currencyUnit");
    }

    public String getCurrencyCode() {
        return text("currencyCode");
    }

    public String getItemDesc() {
        return text("itemDesc");
    }

    public String getType() {
        return text("type");
    }

    public Boolean getIsConsumable() {
        return json.has("consumable") ? json.optBoolean("consumable") : null;
    }

    public String getJsonString() {
        return json.toString();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + json;
    }
}
