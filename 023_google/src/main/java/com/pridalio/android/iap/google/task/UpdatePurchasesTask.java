/*
 * Turns a purchases-updated callback, given as an IapResult plus a list of client purchase
 * records, into a list of per-purchase outcomes. processUpdatedPurchases first stops early on a
 * failed result or a null list, and each of these cases gives a single failure entry. Otherwise it
 * processes each record's Purchase together with that record's pending Transaction. Purchases
 * whose user id differs from the current user's are dropped. A processing failure is returned only
 * when the record had a pending Transaction; otherwise it is logged and dropped. call delegates
 * here so the task runs as a Callable.
 */
package com.pridalio.android.iap.google.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.Purchase;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapExceptions;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseResult;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapResults;
import com.pridalio.android.iap.google.GoogleIapClient;
import com.pridalio.android.iap.google.GoogleIapUser;
import com.pridalio.android.iap.google.transaction.Transaction;
import com.pridalio.android.iap.google.log.GoogleLogger;

import java.util.ArrayList;
import java.util.List;

class UpdatePurchasesTask extends PurchaseTask<List<IapPurchaseResult>> {

    /**
     * Outcome reported by the billing callback, checked before any purchase is touched.
     */
    @NonNull
    private final IapResult result;
    /**
     * May be null. A null list with a non-failed result is reported as a failure entry.
     */
    @Nullable
    private final List<GoogleIapClient.PurchaseResult> updatedPurchases;

    UpdatePurchasesTask(@NonNull GoogleIapClient client,
                        @Nullable GoogleIapUser userSession,
                        @NonNull IapResult result,
                        @Nullable List<GoogleIapClient.PurchaseResult> updatedPurchases) {
        super(client, "UPDATE_PURCHASES", userSession);
        this.result = result;
        this.updatedPurchases = updatedPurchases;
    }

    /**
     * @hide
     */
    @VisibleForTesting
    UpdatePurchasesTask(@NonNull GoogleIapClient client,
                        @Nullable GoogleIapUser userSession,
                        @NonNull GoogleLogger errorReport,
                        @NonNull IapResult result,
                        @Nullable List<GoogleIapClient.PurchaseResult> updatedPurchases) {
        super(client, "UPDATE_PURCHASES", userSession, errorReport);
        this.result = result;
        this.updatedPurchases = updatedPurchases;
    }

    @WorkerThread
    @NonNull
    public List<IapPurchaseResult> processUpdatedPurchases() throws IapException {
        IapLog.d("GoogleIapTask", "Execute the purchases updating task."
                + "\nresultCode: " + result.getCode()
                + "\nresultMessage: " + result.getMessage()
                + "\nupdatedPurchases: " + updatedPurchases);

        // Built once so the same message goes to both the error path and the normal event path. A
        // null list counts as 0 purchases.
        String eventMessage = "Update purchase(code: " + result.getCode()
                + ", message: " + result.getMessage()
                + ", " + ((updatedPurchases == null) ? 0 : updatedPurchases.size()) + " purchases).";
        List<IapPurchaseResult> purchaseResults = new ArrayList<>();
        // The failed result is checked first, so a failed callback that also has a list still
        // yields one entry carrying that result, and no purchases are processed.
        if (result.isFailure()) {
            IapException iapException = IapExceptions.newException(result);
            logErrorEvent("UPDATE_PURCHASES", eventMessage, iapException);
            purchaseResults.add(new IapPurchaseResult(result));
            return purchaseResults;
        }
        if (updatedPurchases == null) {
            IapException iapException = IapExceptions.NULL_UPDATE_PURCHASES;
            logErrorEvent("UPDATE_PURCHASES", eventMessage, iapException);
            purchaseResults.add(new IapPurchaseResult(iapException));
            return purchaseResults;
        }
        logEvent("UPDATE_PURCHASES", eventMessage);
        for (GoogleIapClient.PurchaseResult purchaseRecord : updatedPurchases) {
            IapLog.d("GoogleIapTask", "Updated purchase: " + purchaseRecord);
            Purchase purchase = purchaseRecord.getPurchase();
            IapPurchaseResult purchaseResult;
            // Pending transaction attached to this record, or null when the record has none. It
            // decides below whether a failure is reported.
            Transaction errorReport = purchaseRecord.getPendingPurchase();
            try {
                IapPurchase iapPurchase = processPurchase(purchase, errorReport);
                // Compared against the current user's id from requireUserId. On a mismatch the
                // purchase is left out of the results even though processPurchase has already run
                // on it.
                if (!iapPurchase.getUserId().equals(requireUserId())) {
                    // 현재 사용자의 구매가 아니면 생략합니다.
                    continue;
                }
                purchaseResult = new IapPurchaseResult(IapResults.SUCCESS, iapPurchase);
            } catch (IapException e) {
                IapLog.e("GoogleIapTask", "Failed to purchase: " + e);
                // A failure without a pending transaction is not returned. For example, two failed
                // records where only one has a transaction give a single failure entry.
                if (errorReport == null) {
                    continue;
                }
                purchaseResult = new IapPurchaseResult(e);
            }
            // Because of the skips above, the list can be shorter than updatedPurchases, or empty
            // if every record was skipped.
            purchaseResults.add(purchaseResult);
        }
        IapLog.d("GoogleIapTask", "Purchases updating task finished: " + purchaseResults);
        return purchaseResults;
    }

    // Callable
    @Override
    @WorkerThread
    @NonNull
    public List<IapPurchaseResult> call() throws IapException {
        return processUpdatedPurchases();
    }

}
