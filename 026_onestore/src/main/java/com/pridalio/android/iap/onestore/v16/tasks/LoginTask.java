package com.pridalio.android.iap.onestore.v16.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.onestore.OneStoreClient;
import com.pridalio.android.iap.onestore.v16.result.TaskLogger;

/**
 * The task which processes the user login flow.
 * Its sequence is below:
 * <p/>
 * 1. Query the purchase history.
 * 2. Reprocess the pending purchases.
 * <p/>
 *
 * @see ReprocessPurchasesTask
 */
class LoginTask extends ReprocessPurchasesTask<Void> {
     private static final String TAG = "LoginTask";

    /**
     * Constructor.
     *
     * @param store     The target {@link OneStoreClient} for executing the current request.
     * @param requestId The unique ID for distinguishing each request.
     */
    LoginTask(@NonNull OneStoreClient store, @Nullable String requestId) {
        super(store, "LOGIN", requestId);
    }

    /**
     * Constructor.
     *
     * @param store     The target {@link OneStoreClient} for executing the current request.
     * @param requestId The unique ID for distinguishing each request.
     * @param logger    The logger which will append this task's each state and error code and message when executing it.
     */
    LoginTask(@NonNull OneStoreClient store, @Nullable String requestId, @NonNull TaskLogger logger) {
        super(store, "LOGIN", requestId, logger);
    }

    @NonNull
    @WorkerThread
    public Void execute() throws IapException {
        IapLog.d(TAG, "Execute the login task.");

        // The history is queried with no product ID and the flag false. If this throws,
        // reprocessing is skipped.
        queryPurchaseHistory(null, false);
        // Reprocessing runs only after the history query has finished without error.
        reprocessPurchases();

        return null;
    }

    @NonNull
    @WorkerThread
    public Void call() throws IapException {
        return execute();
    }

}
