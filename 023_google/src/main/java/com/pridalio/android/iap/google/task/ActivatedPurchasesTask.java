/*
 * Returns the user's recorded subscription purchases after first recording any subscriptions the
 * store reports that are not yet in that list. execute checks the user id, queries subscription
 * purchases from the billing client and fetches the recorded purchases. Each store purchase whose
 * SKU matches no recorded product id is passed through processPurchase, and a failure on one
 * purchase is ignored. When anything was processed, the recorded list is fetched again, and a
 * non-empty result is also logged as an event. call delegates to execute.
 */
package com.pridalio.android.iap.google.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.Purchase;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.google.GoogleIapClient;
import com.pridalio.android.iap.google.GoogleIapUser;
import com.pridalio.android.iap.google.log.LogData;
import com.pridalio.android.iap.google.log.GoogleLogger;

import java.util.ArrayList;
import java.util.List;

class ActivatedPurchasesTask extends ReprocessSkuTask<List<IapPurchase>> {

    ActivatedPurchasesTask(@NonNull GoogleIapClient billingClient,
                           @Nullable GoogleIapUser userSession) {
        super(billingClient, "QUERY_ACTIVATED_PURCHASES", userSession);
    }

    @VisibleForTesting
    ActivatedPurchasesTask(@NonNull GoogleIapClient billingClientWrapper,
                           @Nullable GoogleIapUser userSession,
                           @NonNull GoogleLogger errorReport) {
        super(billingClientWrapper, "QUERY_ACTIVATED_PURCHASES", userSession, errorReport);
    }

    @WorkerThread
    @NonNull
    public List<IapPurchase> execute() throws IapException {
        IapLog.d("GoogleIapTask", "Execute the activated purchase query task.");

        // If the user check throws, neither the store nor the recorded purchases are queried.
        checkUserId();

        List<Purchase> activatedPurchases = queryPurchases(SkuType.SUBS);

        List<IapPurchase> result = queryRecordedPurchases();
        // Matching uses only the product id. For example, store purchases for SKUs a and b checked
        // against a recorded list holding a leave just b to process.
        List<Purchase> nonRecordedPurchases = excludeKnownPurchases(activatedPurchases, result);
        for (Purchase purchase : nonRecordedPurchases) {
            try {
                // A null record makes processPurchase work out the category from the purchase
                // itself. A failing purchase is swallowed so the remaining ones still get
                // processed.
                processPurchase(purchase, null);
            } catch (IapException ignored) {
                // Continue with the remaining purchases
            }
        }

        // If every store purchase was already known, the first recorded list is returned as is,
        // without a second query.
        if (!nonRecordedPurchases.isEmpty()) {
            // Re-query if unrecorded purchases were processed
            result = queryRecordedPurchases();
        }

        IapLog.d("GoogleIapTask", "Activated purchases query was successful: " + result);

        // An empty result is returned without writing an event log entry.
        if (!result.isEmpty()) {
            LogData errorDetails = LogData.builder().withPurchases(result).build();
            String notice = "Activated purchases query was successful("
                    + result.size() + " purchases).";
            logEventWithResult("QUERY_ACTIVATED_PURCHASES", notice, errorDetails);
        }

        return result;
    }

    /**
     * Each store purchase is compared against every recorded purchase, so the cost grows with the
     * product of the two list sizes. The order of the store list is kept, and each unknown
     * duplicate in it is kept as well.
     */
    @VisibleForTesting
    @NonNull
    List<Purchase> excludeKnownPurchases(@NonNull List<Purchase> activatedPurchases,
                                         @NonNull List<IapPurchase> iapPurchases) {
        List<Purchase> result = new ArrayList<>();
        for (Purchase purchase : activatedPurchases) {
            boolean known = false;
            for (IapPurchase iapPurchase : iapPurchases) {
                if (iapPurchase.getProductId().equals(purchase.getSku())) {
                    known = true;
                    break;
                }
            }

            if (!known) {
                result.add(purchase);
            }
        }
        return result;
    }

    @WorkerThread
    @NonNull
    @Override
    public List<IapPurchase> call() throws IapException {
        // call and execute share one path, so both entry points behave the same.
        return execute();
    }
}
