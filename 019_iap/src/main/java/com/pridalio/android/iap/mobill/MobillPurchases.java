package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the purchase list of a purchases API result: {"purchases": [...]}; a missing list is empty.
 */
final class MobillPurchases {

    private MobillPurchases() {
    }

    @NonNull
    static List<MobillPurchase> purchases(@NonNull JSONObject result) throws JSONException {
        JSONArray array = result.optJSONArray("purchases");
        List<MobillPurchase> purchases = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            purchases.add(new MobillPurchase(array.getJSONObject(i)));
        }
        return purchases;
    }
}
