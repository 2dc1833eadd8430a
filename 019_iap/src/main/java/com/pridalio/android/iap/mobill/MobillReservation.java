/*
 * Read-only view over a reservation JSON object, with getters for product id, store code, package
 * name, payment sequence and access token that return null when a key is missing or JSON null.
 * Equality, hashing and toString use the string form captured at construction.
 */
package com.pridalio.android.iap.mobill;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class MobillReservation {

    private static final String KEY_PRODUCT_ID = "productId";
    /**
     * Store code is read from "marketId" and package name from "appId", the same keys
     * MobillPurchase uses for those values.
     */
    private static final String KEY_STORE_CODE = "marketId";
    private static final String KEY_PACKAGE_NAME = "appId";
    private static final String KEY_PAYMENT_SEQ = "paymentSeq";
    private static final String KEY_ACCESS_TOKEN = "accessToken";

    @NonNull
    private final String jsonString;
    @NonNull
    private final JSONObject json;

    /**
     * Package-private, and unlike the purchase and product classes there is no String constructor,
     * so callers parse the text themselves and handle any JSONException.
     */
    MobillReservation(@NonNull JSONObject json) {
        this.jsonString = json.toString();
        this.json = json;
    }

    @Nullable
    public String getProductId() {
        return json.isNull(KEY_PRODUCT_ID) ? null : json.optString(KEY_PRODUCT_ID, null);
    }

    @Nullable
    public String getStoreCode() {
        return json.isNull(KEY_STORE_CODE) ? null : json.optString(KEY_STORE_CODE, null);
    }

    @Nullable
    public String getPackageName() {
        return json.isNull(KEY_PACKAGE_NAME) ? null : json.optString(KEY_PACKAGE_NAME, null);
    }

    @Nullable
    public String getPaymentSequence() {
        return json.isNull(KEY_PAYMENT_SEQ) ? null : json.optString(KEY_PAYMENT_SEQ, null);
    }

    @Nullable
    public String getAccessToken() {
        return json.isNull(KEY_ACCESS_TOKEN) ? null : json.optString(KEY_ACCESS_TOKEN, null);
    }

    @Nullable
    public String toJsonString(int indent) {
        try {
            return json.toString(indent);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int hashCode() {
        return jsonString.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        MobillReservation reservation = (MobillReservation)other;
        return TextUtils.equals(jsonString, reservation.jsonString);
    }

    @Override
    @NonNull
    public String toString() {
        return "MobillReservation: " + jsonString;
    }

}
