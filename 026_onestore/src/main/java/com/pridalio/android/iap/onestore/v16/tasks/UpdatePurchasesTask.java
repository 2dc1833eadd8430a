package com.pridalio.android.iap.onestore.v16.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapExceptions;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseResult;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapResults;
import com.pridalio.android.iap.onestore.OneStoreClient;
import com.pridalio.android.iap.onestore.v16.result.TaskDetail;
import com.pridalio.android.iap.onestore.v16.result.TaskLogger;
import com.pridalio.android.iap.onestore.v16.transaction.Transaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Task that updates purchases.
 */
public class UpdatePurchasesTask extends VerifyAndConsumeTask<List<IapPurchaseResult>> {

    private static final String TAG = "UpdatePurchasesTask";

    @NonNull
    private final IapResult result;
    @Nullable
    private final List<OneStoreClient.UpdatedPurchase> purchases;

    /**
     * Constructor
     * @param client {@link OneStoreClient} instance which runs this task
     * @param userId The current user ID
     * @param result The result that updates purchases
     * @param purchases Updated purchases
     */
    UpdatePurchasesTask(@NonNull OneStoreClient client, @Nullable String userId,
                        @NonNull IapResult result,
                        @Nullable List<OneStoreClient.UpdatedPurchase> purchases) {
        super(client, "UPDATE_PURCHASES", userId);
        this.result = result;
        this.purchases = purchases;
    }

    /**
     * Constructor
     * @param client {@link OneStoreClient} instance which runs this task
     * @param userId The current user ID
     * @param taskLogger Task logger instance
     * @param result The result that updates purchases
     * @param purchases Updated purchases
     */
    UpdatePurchasesTask(@NonNull OneStoreClient client, @Nullable String userId,
                        @NonNull TaskLogger taskLogger, @NonNull IapResult result,
                        @Nullable List<OneStoreClient.UpdatedPurchase> purchases) {
        super(client, "UPDATE_PURCHASES", userId, taskLogger);
        this.result = result;
        this.purchases = purchases;
    }

    /**
     * Processes to update purchases has been made outside of the app so that it can be made purchases
     * or consumes purchases. If there is a completed purchases, it can be verified and consumed.
     * @return Purchase result list
     * @throws IapException Update purchases has failed.
     */
    @WorkerThread
    @NonNull
    public List<IapPurchaseResult> execute() throws IapException {
        IapLog.d(TAG, "Execute the purchases updating task." +
                "\nresultCode: " + result.getCode() +
                "\nresultMessage: " + result.getMessage() +
                "\nupdatedPurchases: " + purchases);

        // A null purchase list counts as 0 purchases in the logged message.
        String logMessage =
                "Update purchase(code: " + result.getCode() +
                ", message: " + result.getMessage() +
                ", " + (purchases != null ? purchases.size() : 0) + " purchases).";

        List<IapPurchaseResult> purchaseResults = new ArrayList<>();
        // A failed result yields exactly one entry wrapping that failure. Any purchases delivered
        // with it are not examined, verified or stored.
        if (result.isFailure()) {
            logExceptionMessage(
                    "UPDATE_PURCHASES",
                    logMessage,
                    IapExceptions.newException(result)
            );

            // In, case the currently performed task is failed, transmit its result without
            // checking whether a purchase has been occurred or not.
            purchaseResults.add(new IapPurchaseResult(result));
            return purchaseResults;
        }

        // Success with a null list still yields exactly one entry, carrying NULL_UPDATE_PURCHASES,
        // rather than an empty list.
        if (purchases == null) {
            // This means that there's no the updated purchases. Shouldn't null for success but it
            // is for robustness on failure cases that wasn't handled 'result.isFailure()' above.
            IapException exception = IapExceptions.NULL_UPDATE_PURCHASES;
            logExceptionMessage("UPDATE_PURCHASES", logMessage, exception);

            purchaseResults.add(new IapPurchaseResult(exception));
            return purchaseResults;
        }

        logEvent("UPDATE_PURCHASES", logMessage);

        // Process updated purchases
        for (OneStoreClient.UpdatedPurchase updatedPurchase : purchases) {
            IapLog.d(TAG, "Updated purchase: " + updatedPurchase);
            OneStoreClient.Purchase purchase = updatedPurchase.getPurchase();
            Transaction transaction = updatedPurchase.getTransaction();
            // Entries without a transaction are skipped and produce no result, so the returned
            // list can be shorter than the input.
            if (transaction == null) {
                continue;
            }

            IapPurchaseResult purchaseResult = null;
            try {
                // In case of an unexpected termination during the purchase process or
                // processing failure, stores unprocessed purchase information so that it can be
                // handled later.
                boolean added = addUnprocessedPurchase(getUserId(), purchase, transaction);
                if (!added) {
                    TaskDetail detail = TaskDetail.newBuilder().purchase(purchase).build();
                    IapLog.d(TAG, "Failed to add unprocessed purchase: " + purchase);
                    logEventWithDetails(
                            "UPDATE_PURCHASES",
                            "Failed to add unprocessed purchase.",
                            detail
                    );
                }

                IapPurchase iapPurchase = verifyAndConsumePurchase(purchase, transaction);

                // Remove the unprocessed purchase if it's success.
                if (added) {
                    // Only removed when it was added. When verification throws, this is skipped
                    // and the stored record remains for reprocessing.
                    removeUnprocessedPurchase(transaction.getPaymentSeq());
                }

                // Add purchase result if purchase result is related with the user ID
                if (iapPurchase.getUserId().equals(getUserId())) {
                    purchaseResult = new IapPurchaseResult(IapResults.SUCCESS, iapPurchase);
                }
            } catch (IapException e) {
                IapLog.e(TAG, "Failed to purchase: " + e);
                purchaseResult = new IapPurchaseResult(e);
            }

            // Null here means the purchase belonged to a different user.
            if (purchaseResult != null) {
                purchaseResults.add(purchaseResult);
            }
        }

        // Can be empty when every entry was skipped or belonged to another user.
        return purchaseResults;
    }

    @WorkerThread
    @NonNull
    @Override
    public List<IapPurchaseResult> call() throws IapException {
        return execute();
    }
}
