package com.pridalio.android.iap.huawei.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.iap.huawei.HuaweiIapClient;
import com.pridalio.android.iap.huawei.log.IapLogger;
import com.pridalio.android.util.Validate;

/**
 * Sets up Huawei IAP SDK.
 */
final class SetupTask extends HuaweiIapTask<Void> {

    /**
     * Handed to setup on every run of this task.
     */
    @NonNull
    private final IapService.SetupFinishedListener listener;

    /**
     * Creates a new task that can be executed to setup Huawei IAP with the specified user ID.
     *
     * @param client              The {@link HuaweiIapClient} object that runs billing APIs.
     * @param userId              The unique identifier of the user who is doing the purchase.
     * @param setupFinishedListener The listener for the setup completed event.
     */
    SetupTask(
        @NonNull HuaweiIapClient client,
        @Nullable String userId,
        @NonNull IapService.SetupFinishedListener setupFinishedListener
    ) {
        super(client, "SETUP", userId);
        listener = setupFinishedListener;
    }

    /**
     * Creates a new task that can be executed to setup Huawei IAP with the specified user ID.
     *
     * @param client              The {@link HuaweiIapClient} object that runs billing APIs.
     * @param userId              The unique identifier of the user who is doing the purchase.
     * @param logger              The {@link IapLogger} logger object.
     * @param setupFinishedListener The listener for the setup completed event.
     */
    SetupTask(
        @NonNull HuaweiIapClient client,
        @Nullable String userId,
        @NonNull IapLogger logger,
        @NonNull IapService.SetupFinishedListener setupFinishedListener
    ) {
        super(client, logger, "SETUP", userId);
        listener = setupFinishedListener;
    }

    /**
     * Must run on the UI thread, and the check happens before setup starts. The outcome reaches
     * the caller through the listener, not through the return value.
     */
    @NonNull
    public Void execute() throws IapException {
        // Checks where the task is running.
        Validate.runningOnUiThread();
        // Setup Huawei IAP SDK.
        setup(listener);
        return null;
    }

    @NonNull
    @Override
    public Void call() throws IapException {
        return execute();
    }
}
