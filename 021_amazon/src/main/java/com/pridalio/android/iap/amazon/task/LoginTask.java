/*
 * Runs at login and reprocesses the user's consumable purchases through the inherited routine. The
 * task result is always null, and any IapException from reprocessing reaches the caller.
 */
package com.pridalio.android.iap.amazon.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.amazon.AmazonIapClient;
import com.pridalio.android.iap.amazon.log.AmazonEventLogger;

class LoginTask extends ReprocessPurchasesTask<Void> {

    private static final String TAG = "LoginTask";

    LoginTask(@NonNull final AmazonIapClient store, @Nullable String userId) {
        super(store, "LOGIN", userId);
    }

    LoginTask(@NonNull final AmazonIapClient store,
              @Nullable final String userId,
              @NonNull final AmazonEventLogger logger) {
        super(store, "LOGIN", userId, logger);
    }

    @WorkerThread
    @NonNull
    public Void runLogin() throws IapException {
        IapLog.d(TAG, "Execute the login task.");
        // The only work done at login; the log entries are tagged LOGIN.
        reprocessConsumablePurchases();
        return null;
    }


    @Override
    @WorkerThread
    @NonNull
    public Void call() throws IapException {
        return runLogin();
    }
}
