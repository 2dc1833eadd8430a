package com.pridalio.android.iap.huawei.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.huawei.HuaweiIapClient;
import com.pridalio.android.iap.huawei.billing.Purchase;
import com.pridalio.android.iap.huawei.log.IapLogger;

import java.util.List;

/**
 * Processes purchases of the specified product.
 *
 * @param <T> Defines the return type of a method running in a worker thread.
 */
abstract class SinglePurchaseReprocessTask<T> extends PurchaseTask<T> {

    /**
     * Creates a new task that can be executed to reprocess the purchases.
     *
     * @param client    The {@link HuaweiIapClient} object that runs billing APIs.
     * @param operation The operation name of the task.
     * @param userId    The unique identifier of the user who is doing the purchase.
     */
    SinglePurchaseReprocessTask(@NonNull HuaweiIapClient client, @NonNull String operation, @Nullable String userId) {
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
    SinglePurchaseReprocessTask(
        @NonNull HuaweiIapClient client,
        @NonNull IapLogger logger,
        @NonNull String operation,
        @Nullable String userId
    ) {
        super(client, logger, operation, userId);
    }

    /**
     * Queries owned purchases of the given price type and processes only the first one whose
     * product ID equals productType. Later matches are left untouched. Returns null when nothing
     * matches, and processing errors propagate.
     */
    @WorkerThread
    @Nullable
    IapPurchase reprocessPurchase(int priceType, @NonNull String productType) throws IapException {
        // Query the purchases for the specified price type and process the first one matching the product.
        List<Purchase> purchases = queryPurchases(priceType);
        for (Purchase purchase : purchases) {
            if (productType.equals(purchase.getProductId())) {
                logEvent("REPROCESS_PURCHASE", "Reprocess purchases(skuType: " + productType + ").");
                // Passing null makes processPurchase resolve the product info itself.
                return processPurchase(purchase, null);
            }
        }
        return null;
    }
}
