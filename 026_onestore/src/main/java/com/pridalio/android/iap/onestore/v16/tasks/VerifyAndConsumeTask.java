/*
 * Chains the steps that turn a completed OneStore purchase into an IapPurchase for the tasks
 * extending this class. The transaction's product type decides the path: it must be supported,
 * then the receipt and the purchase are verified. Only consumable products are then marked
 * VERIFY_COMPLETED and consumed. Each step is a BaseOneStoreTask call that logs its own success or
 * failure, so this class adds no logging of its own.
 */
package com.pridalio.android.iap.onestore.v16.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.onestore.OneStoreClient;
import com.pridalio.android.iap.onestore.v16.result.TaskLogger;
import com.pridalio.android.iap.onestore.v16.transaction.Transaction;

abstract class VerifyAndConsumeTask<T> extends BaseOneStoreTask<T> {

    VerifyAndConsumeTask(@NonNull OneStoreClient store, @NonNull String taskName,
                         @Nullable String userId) {
        super(store, taskName, userId);
    }

    VerifyAndConsumeTask(@NonNull OneStoreClient store, @NonNull String taskName,
                         @Nullable String userId, @NonNull TaskLogger analytics) {
        super(store, taskName, userId, analytics);
    }

    /**
     * Executes a sequence to verify the reserved purchase with the given {@link Transaction}
     * and {@link OneStoreClient.Purchase}.
     * 
     * @param inAppPurchase The {@link OneStoreClient.Purchase}.
     * @param transaction            The initiated {@link Transaction}.
     * @return {@link IapPurchase}
     */
    @WorkerThread
    @NonNull
    IapPurchase verifyAndConsumePurchase(@NonNull OneStoreClient.Purchase inAppPurchase,
                                         @NonNull Transaction transaction) throws IapException {
        String productType = transaction.getProductType();
        // Compared ignoring case, so "consumable" or "Consumable" also takes the consumable path.
        boolean consumable = "CONSUMABLE".equalsIgnoreCase(productType);
        checkProductType(productType);

        // The receipt check comes first; if it throws, purchase verification and consumption are
        // skipped.
        verifyReceipt(inAppPurchase);
        IapPurchase purchase;
        
        try {
            purchase = verifyPurchase(inAppPurchase, transaction);
        } catch (IapException exception) {
            int errorCode = exception.getResult().getCode();
            // Result codes 105 and 106 still consume a consumable purchase before rethrowing.
            if ((errorCode == 105 || errorCode == 106) && consumable) {
                consumePurchase(inAppPurchase);
            }
            // Every verifyPurchase failure is rethrown, including after the extra consumption.
            throw exception;
        }

        if (consumable) {
            // The status change comes before consumption. If it throws with any code but 104, the
            // purchase is not consumed; with 104 consumption still runs.
            changePurchaseStatus(purchase);
            consumePurchase(inAppPurchase);
        }
        
        // Non-consumable purchases return right after verification, with no status change or
        // consumption.
        return purchase;
    }
}
