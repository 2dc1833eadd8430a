/*
 * Handles login by reprocessing every purchase the store reports. No user id check runs first, and
 * no value is returned. execute logs the start and calls reprocessAllPurchases; any IapException
 * from that call passes up unchanged. call delegates to execute.
 */
package com.pridalio.android.iap.google.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.google.GoogleIapClient;
import com.pridalio.android.iap.google.GoogleIapUser;
import com.pridalio.android.iap.google.log.GoogleLogger;

class LoginTask extends ReprocessPurchasesTask<Void> {

    LoginTask(@NonNull GoogleIapClient billingClient,
              @Nullable GoogleIapUser userSession) {
        super(billingClient, "LOGIN", userSession);
    }

    @VisibleForTesting
    LoginTask(@NonNull GoogleIapClient billingClientWrapper,
              @Nullable GoogleIapUser userSession,
              @NonNull GoogleLogger errorReport) {
        super(billingClientWrapper, "LOGIN", userSession, errorReport);
    }

    @WorkerThread
    @NonNull
    public Void execute() throws IapException {
        IapLog.d("GoogleIapTask", "Execute the login task.");

        // No checkUserId call precedes this, unlike the query tasks.
        reprocessAllPurchases();

        // The reprocessing side effect is the only work, so null is returned.
        return null;
    }

    @WorkerThread
    @NonNull
    @Override
    public Void call() throws IapException {
        return execute();
    }
}
