package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of the product list API: whether the app is enabled, its package name and its products.
 */
class ProductDetailsResult {

    private static final String KEY_APP_ID = "appId";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_PRODUCTS = "products";

    @NonNull
    private final JSONObject json;

    ProductDetailsResult(@NonNull JSONObject json) {
        this.json = json;
    }

    boolean isEnabled() {
        return json.optBoolean(KEY_ENABLED);
    }

    @Nullable
    String getPackageName() {
        return json.isNull(KEY_APP_ID) ? null : json.optString(KEY_APP_ID, null);
    }

    @NonNull
    List<MobillProductDetails> getProductDetails() throws JSONException {
        JSONArray array = json.optJSONArray(KEY_PRODUCTS);
        List<MobillProductDetails> productDetails = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            productDetails.add(new MobillProductDetails(array.getJSONObject(i)));
        }
        return productDetails;
    }
}
