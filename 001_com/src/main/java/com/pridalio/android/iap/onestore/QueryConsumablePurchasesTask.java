/*
 * Runs on a worker thread to fetch a user's consumable purchases from OneStore. It first rejects
 * an empty user id, then syncs "inapp" purchases with SyncPurchasesTask, and only then asks the
 * client for the consumable list. Failures are logged as QUERY_CONSUMABLE_PURCHASES events and
 * rethrown, and a successful non-empty result is logged with each purchase's product and payment
 * ids serialized as JSON.
 */
package com.pridalio.android.iap.onestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapExceptions;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.util.Json;
import com.pridalio.android.util.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

class QueryConsumablePurchasesTask extends IapTask<List<IapPurchase>> {

    private static final String TAG = "QueryConsumablePurchasesTask";

    private final @NonNull OneStoreClient client;

    private final @Nullable String userId;

    QueryConsumablePurchasesTask(@NonNull final OneStoreClient client,
                                 @Nullable final String userId) {
        this.client = client;
        this.userId = userId;
    }

    @WorkerThread @NonNull public List<IapPurchase> queryPurchases() throws IapException {
        IapLog.d(TAG, "Execute the consumable purchases query task."
                + "\nuserId: " + userId);
        // With no user id, neither the sync nor the query runs, and the registered-user failure is
        // logged and thrown.
        if (TextUtil.isEmpty(userId)) {
            final IapException exception = IapExceptions.USER_ID_NOT_REGISTERED;
            reportFailure(exception);
            throw exception;
        }

        // The sync runs first so the query reads the purchase state after syncing; an IapException
        // from the sync is not caught here, so it aborts the query.
        new SyncPurchasesTask(client, "inapp", userId).execute();

        final List<IapPurchase> result = fetchPurchases(userId);
        IapLog.d(TAG, "Consumable purchases query was successful: " + result);

        // An empty list is returned without logging an event, so only queries that find purchases
        // produce a success record.
        if (!result.isEmpty()) {
            reportResult("Consumable purchases query was successful("
                    + result.size() + " purchases).", result);
        }
        return result;
    }

    private @NonNull List<IapPurchase> fetchPurchases(@NonNull final String userId) throws IapException {
        try {
            return client.queryConsumablePurchases(userId);
        } catch (final IapException e) {
            IapLog.e(TAG, "Failed to query consumable purchases: " + e);
            reportFailure(e);
            throw e;
        }
    }

    /**
     * Each purchase becomes a two-key map of productId and paymentId, and the list of maps is
     * stored as a JSON string under "txtPurchases"; if serialization throws JSONException, the
     * event is still logged, only without that extra.
     */
    private void reportResult(@NonNull final String message, @NonNull List<IapPurchase> purchases) {
        final List<Map<String, String>> purchaseMaps = new ArrayList<>();
        for (IapPurchase purchase : purchases) {
            final Map<String, String> map = new HashMap<>();
            map.put("productId", purchase.getProductId());
            map.put("paymentId", purchase.getPaymentId());
            purchaseMaps.add(map);
        }

        final Map<String, String> extras = new HashMap<>();
        try {
            extras.put("txtPurchases", new Json(purchaseMaps).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventLogger.log(client, "QUERY_CONSUMABLE_PURCHASES", message, userId, extras);
    }

    private void reportFailure(@NonNull final IapException exception) {
        EventLogger.log(client, "QUERY_CONSUMABLE_PURCHASES", exception.getMessage(), userId,
                exception.getResult());
    }

    @WorkerThread @Override public @NonNull List<IapPurchase> call() throws IapException {
        return queryPurchases();
    }
}
