/*
 * Returns the activated purchases of the registered user as the client reports them. execute()
 * checks the user ID, then queries through the base-class helper, which logs and rethrows client
 * failures. A result event is logged only when at least one purchase comes back; call() delegates
 * to execute().
 */
package com.pridalio.android.iap.google.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.google.GoogleIapClient;
import com.pridalio.android.iap.google.GoogleIapUser;
import com.pridalio.android.iap.google.log.GoogleLogger;
import com.pridalio.android.iap.google.log.LogData;

import java.util.List;

class QueryActivatedPurchasesTask extends GoogleIapBaseTask<List<IapPurchase>> {
    QueryActivatedPurchasesTask(@NonNull GoogleIapClient client, @Nullable GoogleIapUser userInfo) {
        super(client, "QUERY_ACTIVATED_PURCHASES", userInfo);
    }

    @VisibleForTesting
    QueryActivatedPurchasesTask(@NonNull GoogleIapClient client, @Nullable GoogleIapUser userInfo,
                                @NonNull GoogleLogger logger) {
        super(client, "QUERY_ACTIVATED_PURCHASES", userInfo, logger);
    }

    @WorkerThread
    @NonNull
    public List<IapPurchase> execute() throws IapException {
        IapLog.d(TAG, "Execute the activated purchase query task.");

        // Throws USER_ID_NOT_REGISTERED, before the client is contacted, when no user ID is found.
        checkUserId();

        final List<IapPurchase> purchaseList = queryActivatedPurchases();
        IapLog.d(TAG, "Activated purchases query was successful: " + purchaseList);
        // An empty list writes no result event to the logger but is still returned to the caller.
        // For example, 3 purchases log "(3 purchases)".
        if (!purchaseList.isEmpty()) {
            LogData logData = LogData.builder().withPurchases(purchaseList).build();
            logEventWithResult("QUERY_ACTIVATED_PURCHASES", "Activated purchases query was successful(" +
                    purchaseList.size() + " purchases).", logData);
        }
        return purchaseList;
    }

    @Override
    @WorkerThread
    @NonNull
    public List<IapPurchase> call() throws IapException {
        return execute();
    }
}
