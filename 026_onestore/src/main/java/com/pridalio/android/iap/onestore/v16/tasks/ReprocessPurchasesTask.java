package com.pridalio.android.iap.onestore.v16.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.onestore.OneStoreClient;
import com.pridalio.android.iap.onestore.v16.result.TaskLogger;
import com.pridalio.android.iap.onestore.v16.transaction.Transaction;

import java.util.List;

/**
 * Abstract task that reprocesses purchases.
 * @param <T> The return type
 */
abstract class ReprocessPurchasesTask<T> extends VerifyAndConsumeTask<T> {

    /**
     * Constructor
     * @param client {@link OneStoreClient} instance which runs this task
     * @param taskType A task type
     * @param userId The current user ID
     */
    ReprocessPurchasesTask(@NonNull OneStoreClient client,
                           @NonNull String taskType, @Nullable String userId) {
        super(client, taskType, userId);
    }

    /**
     * Constructor
     * @param client {@link OneStoreClient} instance which runs this task
     * @param taskType A task type
     * @param userId The current user ID
     * @param taskLogger Task logger instance
     */
    ReprocessPurchasesTask(@NonNull OneStoreClient client,
                           @NonNull String taskType, @Nullable String userId,
                           @NonNull TaskLogger taskLogger) {
        super(client, taskType, userId, taskLogger);
    }

    /**
     * Reprocesses purchases.
     * @throws IapException Updated purchases query has failed or illegal state.
     */
    @WorkerThread
    void reprocessPurchases() throws IapException {
        // Must pass before the query, because the query is keyed by getUserId().
        checkUserId();

        // Query updated purchases
        List<OneStoreClient.UpdatedPurchase> updatedPurchases = getUpdatedPurchases(getUserId());
        // Null means there is nothing to reprocess. The method returns without logging.
        if (updatedPurchases == null) {
            // No updated purchases.
            return;
        }

        // An empty list logs nothing and the loop below does no work.
        if (!updatedPurchases.isEmpty()) {
            logEvent(
                    "REPROCESS_PURCHASES",
                    "Reprocess purchases(" + updatedPurchases.size() + " purchases)."
            );
        }

        // Process updated purchases
        for (OneStoreClient.UpdatedPurchase updatedPurchase : updatedPurchases) {
            // Verification runs before removal. If verifyAndConsumePurchase throws, the
            // unprocessed record is kept for a later attempt, and the remaining purchases in this
            // list are not processed.
            OneStoreClient.Purchase purchase = updatedPurchase.getPurchase();
            Transaction transaction = updatedPurchase.getTransaction();
            // Without a transaction there is neither data to verify nor a payment sequence to
            // remove, so the entry is skipped and its record is left in place.
            if (transaction == null) {
                continue;
            }

            // Verify and consume the purchase.
            verifyAndConsumePurchase(purchase, transaction);

            // Remove unprocessed purchase.
            removeUnprocessedPurchase(transaction.getPaymentSeq());
        }
    }
}
