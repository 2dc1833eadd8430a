/*
 * Read-only view over a purchase JSON object whose getters each read one key on demand, yielding
 * null, 0 or 0f when the key is missing or JSON null. KNOWN_KEYS lists the keys the class treats
 * as named fields, and getExtras returns every other key as a string. Equality, hashing and
 * toString use the string form captured at construction, so two purchases match only when their
 * serialized text is identical.
 */
package com.pridalio.android.iap.mobill;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MobillPurchase {

    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_APP_ID = "appId";
    private static final String KEY_MARKET_ID = "marketId";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_PAYMENT_SEQ = "paymentSeq";
    private static final String KEY_PRODUCT_ID = "productId";
    private static final String KEY_PRODUCT_SEQ = "productSeq";
    private static final String KEY_PRODUCT_TYPE = "productType";
    private static final String KEY_PAYMENT_ID = "paymentId";
    private static final String KEY_ORIGINAL_PAYMENT_ID = "originalPaymentId";
    private static final String KEY_LINKED_PAYMENT_ID = "linkedPaymentId";
    private static final String KEY_ACCESS_TOKEN = "accessToken";
    private static final String KEY_PRICE = "price";
    private static final String KEY_CURRENCY = "currency";
    private static final String KEY_SPECIAL_PURCHASE_TYPE = "specialPurchaseType";
    private static final String KEY_PURCHASE_TIME_MILLIS = "purchaseTimeMillis";
    private static final String KEY_EXPIRY_TIME_MILLIS = "expiryTimeMillis";
    private static final String KEY_DEVELOPER_PAYLOAD = "developerPayload";

    /**
     * Eighteen keys excluded from getExtras. A key given a getter must be added here or it also
     * shows up in extras; channel is listed but has no getter, so it is kept out of extras and is
     * visible only through toJsonString and toString.
     */
    private static final List<String> KNOWN_KEYS = Arrays.asList(KEY_CHANNEL, KEY_APP_ID, KEY_MARKET_ID, KEY_USER_ID,
            KEY_PAYMENT_SEQ, KEY_PRODUCT_ID, KEY_PRODUCT_SEQ, KEY_PRODUCT_TYPE,
            KEY_PAYMENT_ID, KEY_LINKED_PAYMENT_ID, KEY_ORIGINAL_PAYMENT_ID,
            KEY_ACCESS_TOKEN, KEY_PRICE, KEY_CURRENCY, KEY_SPECIAL_PURCHASE_TYPE, KEY_PURCHASE_TIME_MILLIS,
            KEY_EXPIRY_TIME_MILLIS, KEY_DEVELOPER_PAYLOAD);

    /**
     * Snapshot of json taken in the constructor; later edits to the JSONObject would not change
     * equality or hashing.
     */
    @NonNull
    private final String jsonString;
    @NonNull
    private final JSONObject json;

    MobillPurchase(@NonNull JSONObject json) {
        this.jsonString = json.toString();
        this.json = json;
    }

    /**
     * Parses the text and throws JSONException when it is not a JSON object.
     */
    MobillPurchase(@NonNull String json) throws JSONException {
        this(new JSONObject(json));
    }

    @Nullable
    public String getPackageName() {
        // Getter names differ from keys in places: package name comes from "appId", store code
        // from "marketId", currency code from "currency" and purchase type from
        // "specialPurchaseType".
        return json.isNull(KEY_APP_ID) ? null : json.optString(KEY_APP_ID, null);
    }

    @Nullable
    public String getStoreCode() {
        return json.isNull(KEY_MARKET_ID) ? null : json.optString(KEY_MARKET_ID, null);
    }

    @Nullable
    public String getUserId() {
        return json.isNull(KEY_USER_ID) ? null : json.optString(KEY_USER_ID, null);
    }

    @Nullable
    public String getPaymentSequence() {
        return json.isNull(KEY_PAYMENT_SEQ) ? null : json.optString(KEY_PAYMENT_SEQ, null);
    }

    @Nullable
    public String getProductId() {
        return json.isNull(KEY_PRODUCT_ID) ? null : json.optString(KEY_PRODUCT_ID, null);
    }

    @Nullable
    public String getProductSeq() {
        return json.isNull(KEY_PRODUCT_SEQ) ? null : json.optString(KEY_PRODUCT_SEQ, null);
    }

    @Nullable
    public String getProductType() {
        return json.isNull(KEY_PRODUCT_TYPE) ? null : json.optString(KEY_PRODUCT_TYPE, null);
    }

    @Nullable
    public String getPaymentId() {
        return json.isNull(KEY_PAYMENT_ID) ? null : json.optString(KEY_PAYMENT_ID, null);
    }

    @Nullable
    public String getLinkedPaymentId() {
        return json.isNull(KEY_LINKED_PAYMENT_ID) ? null : json.optString(KEY_LINKED_PAYMENT_ID, null);
    }

    @Nullable
    public String getOriginalPaymentId() {
        return json.isNull(KEY_ORIGINAL_PAYMENT_ID) ? null : json.optString(KEY_ORIGINAL_PAYMENT_ID, null);
    }

    @Nullable
    public String getAccessToken() {
        return json.isNull(KEY_ACCESS_TOKEN) ? null : json.optString(KEY_ACCESS_TOKEN, null);
    }

    public float getPrice() {
        // A missing or null price gives 0f, as does a value optDouble cannot read as a number; the
        // double is narrowed to float, so 1234567.89 comes back as about 1234567.9.
        return json.isNull(KEY_PRICE) ? 0f : (float)json.optDouble(KEY_PRICE, 0);
    }

    @Nullable
    public String getPriceCurrencyCode() {
        return json.isNull(KEY_CURRENCY) ? null : json.optString(KEY_CURRENCY, null);
    }

    @Nullable
    public String getPurchaseType() {
        return json.isNull(KEY_SPECIAL_PURCHASE_TYPE) ? null : json.optString(KEY_SPECIAL_PURCHASE_TYPE, null);
    }

    public long getPurchaseTime() {
        // A missing, null or unreadable purchaseTimeMillis returns 0, which callers cannot tell
        // apart from a stored value of 0.
        return json.isNull(KEY_PURCHASE_TIME_MILLIS) ? 0L : json.optLong(KEY_PURCHASE_TIME_MILLIS, 0L);
    }

    public long getExpiryTime() {
        return json.isNull(KEY_EXPIRY_TIME_MILLIS) ? 0L : json.optLong(KEY_EXPIRY_TIME_MILLIS, 0L);
    }

    @Nullable
    public String getDeveloperPayload() {
        return json.isNull(KEY_DEVELOPER_PAYLOAD) ? null : json.optString(KEY_DEVELOPER_PAYLOAD, null);
    }

    /**
     * Walks every key and copies each one not in KNOWN_KEYS through getString; the map is created
     * lazily, so a purchase with no extra keys returns null, not an empty map. For example
     * {"paymentSeq":"7","promo":"Y"} gives {promo=Y}. Each call builds a new map.
     */
    @Nullable
    public Map<String, String> getExtras() throws JSONException {
        Map<String, String> extras = null;
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            final String key = keys.next();
            if (!KNOWN_KEYS.contains(key)) {
                if (extras == null) {
                    extras = new HashMap<>();
                }
                extras.put(key, json.getString(key));
            }
        }
        return extras;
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
        MobillPurchase purchase = (MobillPurchase)other;
        return TextUtils.equals(jsonString, purchase.jsonString);
    }

    @Override
    @NonNull
    public String toString() {
        return "MobillPurchase: " + jsonString;
    }

}
