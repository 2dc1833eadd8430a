package com.pridalio.android.iap.huawei.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseResult;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.huawei.HuaweiIapClient;
import com.pridalio.android.iap.huawei.billing.Purchase;
import com.pridalio.android.iap.huawei.log.IapLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Queries the owned purchases and processes the purchases.
 *
 * @param <T> Defines the return type of a method running in a worker thread.
 */
abstract class ReprocessPurchasesTask<T> extends PurchaseTask<T> {

    private static final String TAG = "ReprocessPurchasesTask";

    /**
     * Creates a new task that can be executed to reprocess the purchases.
     *
     * @param client    The {@link HuaweiIapClient} object that runs billing APIs.
     * @param operation The operation name of the task.
     * @param userId    The unique identifier of the user who is doing the purchase.
     */
    ReprocessPurchasesTask(@NonNull HuaweiIapClient client, @NonNull String operation, @Nullable String userId) {
        super(client, operation, userId);
    }

    /**
     * Creates a new task that can be executed to reprocess the purchases.
     *
     * @param client    The {@link HuaweiIapClient} object that runs billing APIs.
     * @param logger    The {@link IapLogger} logger object.
     * @param operation The operation name of the task.
     * @param userId    The unique identifier of the user who is doing the purchase.
     */
    @VisibleForTesting
    ReprocessPurchasesTask(
        @NonNull HuaweiIapClient client,
        @NonNull IapLogger logger,
        @NonNull String operation,
        @Nullable String userId
    ) {
        super(client, logger, operation, userId);
    }

    /**
     * Never throws. If the price type 0 query fails, the result is an empty list. Per-purchase
     * failures already come back as failed results.
     */
    @WorkerThread
    @NonNull
    List<IapPurchaseResult> reprocessPurchasesSafely() {
        List<IapPurchaseResult> purchaseResults = new ArrayList<>();
        try {
            purchaseResults.addAll(reprocessPurchases(0));
        } catch (IapException ignored) {
        }
        return purchaseResults;
    }

    /**
     * A failed purchase becomes a failed result instead of aborting, so the rest are still
     * processed. Only the query itself can throw. Results follow query order, one for each
     * purchase.
     */
    @WorkerThread
    @NonNull
    List<IapPurchaseResult> reprocessPurchases(int priceType) throws IapException {
        // Query the purchases for the specified price type and process each of them.
        List<Purchase> purchases = queryPurchases(priceType);
        if (!purchases.isEmpty()) {
            // Logged remotely only when there is something to reprocess.
            logEvent("REPROCESS_PURCHASES", "Reprocess purchases"
                    + "(priceType: " + priceType + ", " + purchases.size() + " purchases).");
        }
        List<IapPurchaseResult> purchaseResults = new ArrayList<>();
        for (Purchase purchase : purchases) {
            IapLog.d(TAG, "Purchase: " + purchase);
            IapPurchaseResult purchaseResult;
            try {
                IapPurchase iapPurchase = processPurchase(purchase, null);
                purchaseResult = new IapPurchaseResult(IapResult.newSuccess(), iapPurchase);
            } catch (IapException e) {
                IapLog.e(TAG, "Failed to reprocess purchase: " + e);
                purchaseResult = new IapPurchaseResult(e);
            }
            purchaseResults.add(purchaseResult);
        }
        return purchaseResults;
    }
}
