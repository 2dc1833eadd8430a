// Stand-in for the Google Play Store behind the Play Billing library: the SKUs on sale and the purchases the user
// owns, kept in memory. Nothing is paid unless a test's own call sets it: putPurchase() gives the user a purchase,
// payNextPurchase() makes the next purchase screen pay (otherwise the user cancels it).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class PlayStore {

    private static final Map<String, JSONObject> skus = new LinkedHashMap<>();
    /** Owned purchases by token: type and JSON. */
    private static final Map<String, String[]> owned = new LinkedHashMap<>();
    private static boolean payNext;
    private static long orders = 1000;

    private PlayStore() {
    }

    public static synchronized void reset() {
        skus.clear();
        owned.clear();
        payNext = false;
    }

    /** Puts a SKU on sale; type is BillingClient.SkuType.INAPP or SUBS. */
    public static synchronized void putSku(String type, String sku, String title, long priceAmountMicros,
                                           String currencyCode) {
        try {
            skus.put(sku, new JSONObject()
                    .put("productId", sku)
                    .put("type", type)
                    .put("title", title)
                    .put("description", title + " (Google Play)")
                    .put("price", currencyCode + " " + java.math.BigDecimal.valueOf(priceAmountMicros, 6)
                            .stripTrailingZeros().toPlainString())
                    .put("price_amount_micros", priceAmountMicros)
                    .put("price_currency_code", currencyCode));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Gives the user a paid purchase, not yet acknowledged, with the obfuscated IDs given; returns it. */
    public static synchronized Purchase putPurchase(String packageName, String sku, String obfuscatedAccountId,
                                                    String obfuscatedProfileId) {
        return addPurchase(packageName, skus.get(sku).optString("type"), sku, obfuscatedAccountId,
                obfuscatedProfileId);
    }

    /** The next purchase screen pays (once). */
    public static synchronized void payNextPurchase() {
        payNext = true;
    }

    /** SKUs of the purchases the user owns (not consumed). */
    public static synchronized List<String> ownedSkus() {
        List<String> ids = new ArrayList<>();
        for (String[] purchase : owned.values()) {
            try {
                ids.add(new JSONObject(purchase[1]).getString("productId"));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return ids;
    }

    // ---- used by the stand-in client ----

    static synchronized boolean hasSku(String type, String sku) {
        JSONObject details = skus.get(sku);
        return details != null && details.optString("type").equals(type);
    }

    static synchronized boolean owns(String sku) {
        return ownedSkus().contains(sku);
    }

    static synchronized Purchase takePayment(String packageName, String type, String sku, String accountId,
                                             String profileId) {
        if (!payNext) {
            return null;
        }
        payNext = false;
        return addPurchase(packageName, type, sku, accountId, profileId);
    }

    private static Purchase addPurchase(String packageName, String type, String sku, String accountId,
                                        String profileId) {
        String token = "play." + UUID.randomUUID();
        try {
            String json = new JSONObject()
                    .put("orderId", "GPA.3300-" + (++orders))
                    .put("packageName", packageName)
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                    .put("purchaseToken", token)
                    .put("acknowledged", false)
                    .putOpt("obfuscatedAccountId", accountId)
                    .putOpt("obfuscatedProfileId", profileId)
                    .toString();
            owned.put(token, new String[]{type, json});
            return new Purchase(json, signature(json));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String signature(String json) {
        return Integer.toHexString(json.hashCode()) + "." + Integer.toHexString(json.length());
    }

    static synchronized List<SkuDetails> skuDetails(String type, List<String> ids) {
        List<SkuDetails> found = new ArrayList<>();
        for (String id : ids) {
            JSONObject details = skus.get(id);
            if (details != null && details.optString("type").equals(type)) {
                try {
                    found.add(new SkuDetails(details.toString()));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return found;
    }

    static synchronized List<Purchase> purchases(String type) {
        List<Purchase> found = new ArrayList<>();
        for (String[] purchase : owned.values()) {
            if (purchase[0].equals(type)) {
                try {
                    found.add(new Purchase(purchase[1], signature(purchase[1])));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return found;
    }

    static synchronized boolean consume(String token) {
        return owned.remove(token) != null;
    }

    static synchronized boolean acknowledge(String token) {
        String[] purchase = owned.get(token);
        if (purchase == null) {
            return false;
        }
        try {
            purchase[1] = new JSONObject(purchase[1]).put("acknowledged", true).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }
}
