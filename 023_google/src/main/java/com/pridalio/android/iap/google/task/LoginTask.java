package com.pridalio.android.iap.google.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.google.IapBillingClient;
import com.pridalio.android.iap.google.UserSession;
import com.pridalio.android.iap.google.ErrorReport;

class LoginTask extends StoreTask<Void> {

    LoginTask(@NonNull IapBillingClient billingClient,
              @Nullable UserSession userSession) {
        super(billingClient, "LOGIN", userSession);
    }

    @VisibleForTesting
    LoginTask(@NonNull IapBillingClient billingClientWrapper,
              @Nullable UserSession userSession,
              @NonNull ErrorReport errorReport) {
        super(billingClientWrapper, "LOGIN", userSession, errorReport);
    }

    @WorkerThread
    @NonNull
    public Void execute() throws IapException {
        IapLog.d("GoogleIapTask", "Execute the login task.");

        performLogin();

        return null;
    }

    @WorkerThread
    @NonNull
    @Override
    public Void call() throws IapException {
        return execute();
    }
}
