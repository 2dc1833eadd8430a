/*
 * Read-only view over a product JSON object: each getter reads one key on demand and returns null
 * when the key is missing or JSON null. isActivated reduces usingStatus to a boolean, and
 * equality, hashing and toString all rely on the string form captured at construction.
 */
package com.pridalio.android.iap.mobill;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class MobillProductDetails {

    private static final String KEY_PRODUCT_ID = "productId";
    private static final String KEY_PRODUCT_SEQ = "productSeq";
    private static final String KEY_PRODUCT_TYPE = "productType";
    private static final String KEY_PRODUCT_NAME = "productName";
    private static final String KEY_USING_STATUS = "usingStatus";

    /**
     * Snapshot of json taken once; equals and hashCode compare this text, so any difference in the
     * string form makes two instances unequal.
     */
    @NonNull
    private final String jsonString;
    @NonNull
    private final JSONObject json;

    MobillProductDetails(@NonNull JSONObject json) {
        this.jsonString = json.toString();
        this.json = json;
    }

    MobillProductDetails(@NonNull String json) throws JSONException {
        this(new JSONObject(json));
    }

    @Nullable
    public String getId() {
        // isNull catches both a missing key and an explicit JSON null before optString runs, so
        // either case yields null; optString converts other values, so a numeric id of 42 returns
        // "42".
        return json.isNull(KEY_PRODUCT_ID) ? null : json.optString(KEY_PRODUCT_ID, null);
    }

    @Nullable
    public String getSequence() {
        return json.isNull(KEY_PRODUCT_SEQ) ? null : json.optString(KEY_PRODUCT_SEQ, null);
    }

    @Nullable
    public String getType() {
        return json.isNull(KEY_PRODUCT_TYPE) ? null : json.optString(KEY_PRODUCT_TYPE, null);
    }

    @Nullable
    public String getTitle() {
        return json.isNull(KEY_PRODUCT_NAME) ? null : json.optString(KEY_PRODUCT_NAME, null);
    }

    public boolean isActivated() {
        // Case-insensitive match against "USE": "use" gives true, while "USED", null or a missing
        // key give false.
        final String usingStatus = json.isNull(KEY_USING_STATUS) ? null : json.optString(KEY_USING_STATUS, null);
        return usingStatus != null && usingStatus.equalsIgnoreCase("USE");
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
        MobillProductDetails details = (MobillProductDetails)other;
        return TextUtils.equals(jsonString, details.jsonString);
    }

    @Override
    @NonNull
    public String toString() {
        return "MobillProductDetails: " + jsonString;
    }

}
