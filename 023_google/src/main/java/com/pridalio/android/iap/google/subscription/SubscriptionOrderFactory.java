package com.pridalio.android.iap.google.subscription;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.Purchase;
import com.pridalio.android.iap.google.order.SubsOrder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes the subscription order of a purchase: from the former SDK's developer payload, or else from the product's
 * price.
 */
public final class SubscriptionOrderFactory {

    private static final String SUBSCRIPTION_TYPE = "AUTO_RENEWABLE";

    private SubscriptionOrderFactory() {
    }

    /**
     * The subscription order kept in the purchase's developer payload, or null if it holds none.
     */
    @Nullable
    public static SubsOrder parse(@NonNull Purchase purchase) {
        try {
            String payload = new JSONObject(purchase.getOriginalJson()).optString("developerPayload", null);
            if (payload == null) {
                return null;
            }
            JSONObject order = new JSONObject(payload);
            if (!order.has("priceMicros") || !order.has("currency")) {
                return null;
            }
            return new SubsOrder(order.optString("userId", null), order.optString("type", SUBSCRIPTION_TYPE),
                    order.getLong("priceMicros"), order.getString("currency"));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The subscription order of a purchase that keeps no order: the product's price, and the user kept as its
     * obfuscated account ID.
     */
    @NonNull
    public static SubsOrder fallback(@NonNull Purchase purchase, long priceMicros, @NonNull String currency) {
        AccountIdentifiers identifiers = purchase.getAccountIdentifiers();
        String userId = identifiers != null ? identifiers.getObfuscatedAccountId() : null;
        return new SubsOrder(userId, SUBSCRIPTION_TYPE, priceMicros, currency);
    }
}
