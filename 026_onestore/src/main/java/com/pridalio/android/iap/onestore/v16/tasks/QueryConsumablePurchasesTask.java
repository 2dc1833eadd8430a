/*
 * Returns the user's consumable purchases after first running the inherited reprocessPurchases
 * step. executeQuery checks the user id, reprocesses, then queries. A missing id therefore fails
 * before any reprocessing, and an exception from reprocessing stops the query. A non-empty result
 * is also logged as an analytics event with its count.
 */
package com.pridalio.android.iap.onestore.v16.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.onestore.OneStoreClient;
import com.pridalio.android.iap.onestore.v16.result.TaskDetail;
import com.pridalio.android.iap.onestore.v16.result.TaskLogger;

import java.util.List;

public class QueryConsumablePurchasesTask extends ReprocessPurchasesTask<List<IapPurchase>> {
    
    private static final String TAG = "QueryConsumablePurchasesTask";

    /**
     * QUERY_CONSUMABLE_PURCHASES becomes the task name that labels every analytics entry this task
     * writes.
     */
    QueryConsumablePurchasesTask(@NonNull OneStoreClient store, @Nullable String userId) {
        super(store, "QUERY_CONSUMABLE_PURCHASES", userId);
    }

    QueryConsumablePurchasesTask(@NonNull OneStoreClient store, @Nullable String userId,
                                 @NonNull TaskLogger analytics) {
        super(store, "QUERY_CONSUMABLE_PURCHASES", userId, analytics);
    }

    @WorkerThread
    @NonNull
    public List<IapPurchase> executeQuery() throws IapException {
        IapLog.d(TAG, "Execute the consumable purchases query task.");

        checkUserId();
        reprocessPurchases();

        List<IapPurchase> purchaseList = queryConsumablePurchases();
        IapLog.d(TAG, "Consumable purchases query was successful: " + purchaseList);

        // An empty list is returned without an event. Three purchases, for example, log the
        // message ending "successful(3 purchases)."
        if (!purchaseList.isEmpty()) {
            TaskDetail details = TaskDetail.newBuilder().setPurchaseList(purchaseList).build();
            logEventWithDetails("QUERY_CONSUMABLE_PURCHASES", "Consumable purchases query was " +
                    "successful(" + purchaseList.size() + " purchases).", details);
        }

        return purchaseList;
    }

    @WorkerThread
    @NonNull
    @Override
    public List<IapPurchase> call() throws IapException {
        // Entry point of the IapTask; it runs the same steps as executeQuery.
        return executeQuery();
    }
}
