/*
 * Returns the user's consumable purchases after first reprocessing the in-app purchases the store
 * holds. execute checks the user id, then calls reprocessPurchasesOfType for in-app SKUs so that
 * store purchases not yet handled are processed. It then queries the consumable purchases, logs a
 * non-empty result as an event and returns the list. call delegates to execute.
 */
package com.pridalio.android.iap.google.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.BillingClient.SkuType;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.google.GoogleIapClient;
import com.pridalio.android.iap.google.GoogleIapUser;
import com.pridalio.android.iap.google.log.LogData;
import com.pridalio.android.iap.google.log.GoogleLogger;

import java.util.List;

class ConsumablePurchasesTask extends ReprocessPurchasesTask<List<IapPurchase>> {

    ConsumablePurchasesTask(@NonNull GoogleIapClient billingClient,
                            @Nullable GoogleIapUser userSession) {
        super(billingClient, "QUERY_CONSUMABLE_PURCHASES", userSession);
    }

    @VisibleForTesting
    ConsumablePurchasesTask(@NonNull GoogleIapClient billingClientWrapper,
                            @Nullable GoogleIapUser userSession,
                            @NonNull GoogleLogger errorReport) {
        super(billingClientWrapper, "QUERY_CONSUMABLE_PURCHASES", userSession, errorReport);
    }

    @WorkerThread
    @NonNull
    public List<IapPurchase> execute() throws IapException {
        IapLog.d("GoogleIapTask", "Execute the consumable purchases query task.");

        // A failing user check ends the task before any reprocessing or query.
        checkUserId();

        // Reprocessing runs before the query so purchases it handles can appear in the returned
        // list. If it throws, the query is skipped.
        reprocessPurchasesOfType(SkuType.INAPP);

        List<IapPurchase> result = queryConsumablePurchases();

        IapLog.d("GoogleIapTask", "Consumable purchases query was successful: " + result);

        // No event is logged when the list is empty. The empty list is still returned.
        if (!result.isEmpty()) {
            LogData errorDetails = LogData.builder().withPurchases(result).build();
            String notice = "Consumable purchases query was successful("
                    + result.size() + " purchases).";
            logEventWithResult("QUERY_CONSUMABLE_PURCHASES", notice, errorDetails);
        }

        return result;
    }

    @WorkerThread
    @NonNull
    @Override
    public List<IapPurchase> call() throws IapException {
        // Both entry points run the same path.
        return execute();
    }
}
