package com.pridalio.android.iap.huawei.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.huawei.HuaweiIapClient;
import com.pridalio.android.iap.huawei.log.IapLogger;
import com.pridalio.android.iap.huawei.log.LogParams;

import java.util.List;

/**
 * Queries the owned consumable products.
 */
class QueryConsumablePurchasesTask extends ReprocessPurchasesTask<List<IapPurchase>> {

    private static final String TAG = "QueryConsumablePurchasesTask";

    /**
     * Creates a new task that can be executed to query the owned consumable products.
     *
     * @param client The {@link HuaweiIapClient} object that runs billing APIs.
     * @param userId The unique identifier of the user who is doing the purchase.
     */
    QueryConsumablePurchasesTask(@NonNull HuaweiIapClient client, @Nullable String userId) {
        super(client, "QUERY_CONSUMABLE_PURCHASES", userId);
    }

    /**
     * Creates a new task that can be executed to query the owned consumable products.
     *
     * @param client The {@link HuaweiIapClient} object that runs billing APIs.
     * @param logger The {@link IapLogger} logger object.
     * @param userId The unique identifier of the user who is doing the purchase.
     */
    @VisibleForTesting
    QueryConsumablePurchasesTask(
        @NonNull HuaweiIapClient client,
        @NonNull IapLogger logger,
        @Nullable String userId
    ) {
        super(client, logger, "QUERY_CONSUMABLE_PURCHASES", userId);
    }

    /**
     * Validates the user ID, reprocesses owned purchases of price type 0, then returns the owned
     * consumable purchases. A reprocess error propagates and skips the query.
     */
    @NonNull
    public List<IapPurchase> execute() throws IapException {
        IapLog.d(TAG, "Execute the consumable purchases query task.");
        validateUserId();
        // Reprocess the owned purchases of price type 0 before querying.
        reprocessPurchases(0);
        // Query the owned consumable products.
        List<IapPurchase> purchases = queryConsumablePurchases();
        IapLog.d(TAG, "Consumable purchases query was successful: " + purchases);
        // Only a non-empty result is logged remotely. An empty list is still returned.
        if (!purchases.isEmpty()) {
            LogParams params = LogParams.builder().setPurchases(purchases).build();
            logEvent("QUERY_CONSUMABLE_PURCHASES", "Consumable purchases query was successful"
                    + "(" + purchases.size() + " purchases).", params);
        }
        return purchases;
    }

    /**
     * Runs the same query as execute.
     */
    @NonNull
    @Override
    public List<IapPurchase> call() throws IapException {
        return execute();
    }
}
