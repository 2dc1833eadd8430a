/*
 * Defines the in-app purchase operations a store adapter provides: setup through init and
 * initializePurchase with a store code, test flag, game id and client credentials, then purchase,
 * unconsumed-receipt, retry and item-list requests. Each request takes an Activity and reports
 * back through a typed PurchaseCallback.
 */
package com.pridalio.android.gamebase.base.purchase;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.GamebaseException;

import java.util.List;

public interface Purchasable {

    /**
     * T is the payload of each request, for example one receipt for a purchase or a list of items
     * for the catalogue queries.
     */
    public interface PurchaseCallback<T> {
        public void onSuccess(T result);
        public void onError(GamebaseException error);
    }

    public void init();
    public void initializePurchase(@NonNull String storeCode, boolean isTestMode, long gameId, @NonNull String clientId, @NonNull String clientSecret);
    public void requestPurchase(@NonNull Activity activity, long itemSeq, @NonNull PurchaseCallback<PurchasableReceipt> purchaseCallback);
    public void requestItemListOfNotConsumed(@NonNull Activity activity, @NonNull PurchaseCallback<List<PurchasableReceipt>> purchaseCallback);
    public void requestRetryTransaction(@NonNull Activity activity, @NonNull PurchaseCallback<PurchasableRetryTransactionResult> purchaseCallback);
    public void requestItemListPurchasable(@NonNull Activity activity, @NonNull PurchaseCallback<List<PurchasableItem>> purchaseCallback);
    public void requestItemListAtIAPConsole(@NonNull Activity activity, @NonNull PurchaseCallback<List<PurchasableItem>> purchaseCallback);
    public void requestItemListAtMarketConsole(@NonNull Activity activity, @NonNull PurchaseCallback<List<PurchasableItem>> purchaseCallback);
}
