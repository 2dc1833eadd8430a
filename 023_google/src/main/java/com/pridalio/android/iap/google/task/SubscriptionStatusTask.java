package com.pridalio.android.iap.google.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapSubscriptionStatus;
import com.pridalio.android.iap.google.IapBillingClient;
import com.pridalio.android.iap.google.UserSession;
import com.pridalio.android.iap.google.logging.ErrorDetails;
import com.pridalio.android.iap.google.ErrorReport;

import java.util.List;

class SubscriptionStatusTask extends BaseIapTask<List<IapSubscriptionStatus>> {
    private final boolean activeOnly;

    SubscriptionStatusTask(@NonNull IapBillingClient billingClient,
                           @Nullable UserSession userSession,
                           boolean activeOnly) {
        super(billingClient, "QUERY_SUBSCRIPTIONS_STATUS", userSession);
        this.activeOnly = activeOnly;
    }

    @VisibleForTesting
    SubscriptionStatusTask(@NonNull IapBillingClient billingClientWrapper,
                           @Nullable UserSession userSession,
                           @NonNull ErrorReport errorReport,
                           boolean activeOnly) {
        super(billingClientWrapper, "QUERY_SUBSCRIPTIONS_STATUS", userSession, errorReport);
        this.activeOnly = activeOnly;
    }

    @WorkerThread
    @NonNull
    public List<IapSubscriptionStatus> execute() throws IapException {
        IapLog.d("GoogleIapTask", "Execute the subscriptions status query task.");

        ensureConnected();

        List<IapSubscriptionStatus> result = querySubscriptionStatus(activeOnly);

        IapLog.d("GoogleIapTask", "Subscriptions status query was successful: " + result);

        if (!result.isEmpty()) {
            ErrorDetails errorDetails = ErrorDetails.builder().withSubscriptions(result).build();
            String notice = "Subscriptions status query was successful("
                    + result.size() + " purchases).";
            reportSuccess("QUERY_SUBSCRIPTIONS_STATUS", notice, errorDetails);
        }

        return result;
    }

    @WorkerThread
    @NonNull
    @Override
    public List<IapSubscriptionStatus> call() throws IapException {
        return execute();
    }
}
