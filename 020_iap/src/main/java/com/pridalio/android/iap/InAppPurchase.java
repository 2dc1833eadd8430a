package com.pridalio.android.iap;

import android.app.Activity;

import com.nhnent.mobill.api.core.InAppServer;
import com.pridalio.android.iap.exception.InAppPurchaseException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * In-app purchase functionality (InAppPurchases.InAppPurchase). Register the server phase, app id,
 * market id and user id first; each request then answers its callback once, with a result or with
 * an exception.
 */
public interface InAppPurchase {

    void registerServerPhase(InAppServer serverPhase);

    void setDebugMode(boolean isDebug);

    void registerAppId(long appId);

    void registerMarketId(String marketId);

    void registerUserId(String userId);

    /**
     * Buys the item; the result is its receipt {itemSeq, price, currency, purchaseToken, paymentSeq}.
     */
    void requestPurchase(Activity activity, long itemSeq, PurchaseCallback callback);

    /**
     * Receipts of the purchases that are paid but not consumed yet.
     */
    void queryPurchases(Activity activity, PurchaseListCallback callback);

    /**
     * Finishes the purchases that were paid but not completed; the result is
     * {successList: [receipts], failList: [receipts]}.
     */
    void processesIncompletePurchases(Activity activity, IncompletePurchasesCallback callback);

    /**
     * Items that can be bought in the registered market: [{itemSeq, itemName, price, currency, marketItemId}].
     */
    void queryItems(Activity activity, ItemListCallback callback);

    /**
     * Items registered for the app in the IAP console, whether the market sells them or not.
     */
    void queryTCConsoleItems(Activity activity, ItemListCallback callback);

    interface PurchaseCallback {
        void onCallback(JSONObject result, InAppPurchaseException exception);
    }

    interface PurchaseListCallback {
        void onCallback(JSONArray result, InAppPurchaseException exception);
    }

    interface IncompletePurchasesCallback {
        void onCallback(JSONObject result, InAppPurchaseException exception);
    }

    interface ItemListCallback {
        void onCallback(JSONArray result, InAppPurchaseException exception);
    }
}
