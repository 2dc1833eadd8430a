/*
 * Runs the login step as a task: calling it delegates all work to the inherited
 * reprocessPurchasesSafely and yields no result. Both constructors hand the task name "LOGIN" and
 * the possibly null user ID up to the base class.
 */
package com.pridalio.android.iap.huawei.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.huawei.HuaweiIapClient;
import com.pridalio.android.iap.huawei.log.IapLogger;

/**
 * The task class that updates the logged-in user ID and reprocesses purchases.
 */
class LoginTask extends ReprocessPurchasesTask<Void> {
    private static final String TAG = "LoginTask";

    LoginTask(@NonNull HuaweiIapClient client, @Nullable String userId) {
        super(client, "LOGIN", userId);
    }

    /**
     * Lets tests inject their own event logger.
     */
    @VisibleForTesting
    LoginTask(@NonNull HuaweiIapClient client, @NonNull IapLogger eventLogger, @Nullable String userId) {
        super(client, eventLogger, "LOGIN", userId);
    }

    /**
     * Executes the login task.
     */
    @WorkerThread
    @NonNull
    @Override
    public Void call() throws IapException {
        IapLog.d(TAG, "Execute the login task.");

        reprocessPurchasesSafely();

        // The task's result type is Void, so null is the only value to return.
        return null;
    }
}
