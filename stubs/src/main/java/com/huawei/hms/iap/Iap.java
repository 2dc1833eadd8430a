// Stand-in for Huawei HMS IAP's com.huawei.hms.iap.Iap (the IapClient factory) and for the AppGallery store
// behind it: the products on sale and the purchases the signed-in user owns, kept in memory. Nothing is paid
// unless a test's own call sets it: putOwnedPurchase() gives the user a purchase, payNextPurchase() makes the
// next payment screen pay (otherwise the user cancels it).
package com.huawei.hms.iap;

import android.content.Context;

import com.huawei.hms.iap.entity.ProductInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Iap {

    /** An owned purchase: its purchase data (JSON) and signature. */
    static final class Owned {
        final int priceType;
        final String productId;
        final String data;
        final String signature;

        Owned(int priceType, String productId, String data, String signature) {
            this.priceType = priceType;
            this.productId = productId;
            this.data = data;
            this.signature = signature;
        }
    }

    static final Map<String, ProductInfo> products = new LinkedHashMap<>();
    /** Owned purchases by purchase token. */
    static final Map<String, Owned> owned = new LinkedHashMap<>();
    static boolean payNext;
    private static long orders = 1000;

    private Iap() {
    }

    public static IapClient getIapClient(Context context) {
        return new StoreIapClient();
    }

    // ---- store state that tests set ----

    public static synchronized void reset() {
        products.clear();
        owned.clear();
        payNext = false;
    }

    /** Puts a product on sale; priceType 0 = consumable/non-consumable, 2 = subscription. */
    public static synchronized void putProduct(int priceType, String productId, String name, long microsPrice,
                                               String currency) {
        products.put(productId, new ProductInfo(priceType, productId, name, name + " (AppGallery)", microsPrice,
                currency));
    }

    /** Gives the user a paid, unconsumed purchase of a product; returns its purchase token. */
    public static synchronized String putOwnedPurchase(String productId, String developerPayload) {
        return addOwned(products.get(productId), developerPayload).productIdToken;
    }

    /** The next payment screen pays (once). */
    public static synchronized void payNextPurchase() {
        payNext = true;
    }

    /** Product IDs of the purchases the user owns (not consumed). */
    public static synchronized List<String> ownedProductIds() {
        List<String> ids = new ArrayList<>();
        for (Owned purchase : owned.values()) {
            ids.add(purchase.productId);
        }
        return ids;
    }

    // ---- used by the stand-in client and payment screen ----

    static final class Added {
        final String productIdToken;
        final Owned purchase;

        Added(String token, Owned purchase) {
            this.productIdToken = token;
            this.purchase = purchase;
        }
    }

    static synchronized Added addOwned(ProductInfo product, String developerPayload) {
        if (product == null) {
            throw new IllegalArgumentException("No such product.");
        }
        String token = "hms." + UUID.randomUUID();
        try {
            JSONObject data = new JSONObject()
                    .put("orderId", "HW" + (++orders))
                    .put("productId", product.getProductId())
                    .put("kind", product.getPriceType())
                    .put("price", product.getMicrosPrice() / 10000)
                    .put("currency", product.getCurrency())
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseToken", token)
                    .put("purchaseState", 0)
                    .putOpt("developerPayload", developerPayload);
            String json = data.toString();
            Owned purchase = new Owned(product.getPriceType(), product.getProductId(), json,
                    Integer.toHexString(json.hashCode()) + "." + Integer.toHexString(token.hashCode()));
            owned.put(token, purchase);
            return new Added(token, purchase);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
