package com.pridalio.android.iap.google.order;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the in-app order that the former SDK kept in a purchase's developer payload.
 */
public final class InAppOrderParser {

    private InAppOrderParser() {
    }

    /**
     * The purchase's in-app order, or null if its developer payload holds none.
     */
    @Nullable
    public static InAppOrder parse(@NonNull Purchase purchase) {
        JSONObject payload = developerPayload(purchase);
        if (payload == null || !payload.has("orderData")) {
            return null;
        }
        return new InAppOrder(payload.optString("userId", null), payload.optString("orderData"),
                payload.optString("signature", null));
    }

    /** The developer payload of a purchase as JSON, or null if it has none or it is not JSON. */
    @Nullable
    static JSONObject developerPayload(@NonNull Purchase purchase) {
        try {
            String payload = new JSONObject(purchase.getOriginalJson()).optString("developerPayload", null);
            return payload != null ? new JSONObject(payload) : null;
        } catch (JSONException e) {
            return null;
        }
    }
}
