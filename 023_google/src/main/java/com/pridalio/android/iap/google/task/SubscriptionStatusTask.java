/*
 * Reports the status of the user's subscriptions. execute checks the user id and passes the
 * activeOnly flag, fixed at construction, to querySubscriptionsStatus. It logs the result for
 * debugging and, when the result is non-empty, also logs it as an event with the subscriptions
 * attached, then returns it. call delegates to execute.
 */
package com.pridalio.android.iap.google.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapSubscriptionStatus;
import com.pridalio.android.iap.google.GoogleIapClient;
import com.pridalio.android.iap.google.GoogleIapUser;
import com.pridalio.android.iap.google.log.LogData;
import com.pridalio.android.iap.google.log.GoogleLogger;

import java.util.List;

class SubscriptionStatusTask extends GoogleIapBaseTask<List<IapSubscriptionStatus>> {
    /**
     * Set once per task and passed unchanged to querySubscriptionsStatus on every run.
     */
    private final boolean activeOnly;

    SubscriptionStatusTask(@NonNull GoogleIapClient billingClient,
                           @Nullable GoogleIapUser userSession,
                           boolean activeOnly) {
        super(billingClient, "QUERY_SUBSCRIPTIONS_STATUS", userSession);
        this.activeOnly = activeOnly;
    }

    @VisibleForTesting
    SubscriptionStatusTask(@NonNull GoogleIapClient billingClientWrapper,
                           @Nullable GoogleIapUser userSession,
                           @NonNull GoogleLogger errorReport,
                           boolean activeOnly) {
        super(billingClientWrapper, "QUERY_SUBSCRIPTIONS_STATUS", userSession, errorReport);
        this.activeOnly = activeOnly;
    }

    @WorkerThread
    @NonNull
    public List<IapSubscriptionStatus> execute() throws IapException {
        IapLog.d("GoogleIapTask", "Execute the subscriptions status query task.");

        // If the user check throws, no status query is made.
        checkUserId();

        List<IapSubscriptionStatus> result = querySubscriptionsStatus(activeOnly);

        IapLog.d("GoogleIapTask", "Subscriptions status query was successful: " + result);

        // Empty results are returned without an event entry. The notice counts each status as a
        // purchase.
        if (!result.isEmpty()) {
            LogData errorDetails = LogData.builder().withSubscriptions(result).build();
            String notice = "Subscriptions status query was successful("
                    + result.size() + " purchases).";
            logEventWithResult("QUERY_SUBSCRIPTIONS_STATUS", notice, errorDetails);
        }

        return result;
    }

    @WorkerThread
    @NonNull
    @Override
    public List<IapSubscriptionStatus> call() throws IapException {
        // Both entry points run the same path.
        return execute();
    }
}
