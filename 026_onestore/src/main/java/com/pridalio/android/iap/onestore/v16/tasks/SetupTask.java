package com.pridalio.android.iap.onestore.v16.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.iap.onestore.OneStoreClient;
import com.pridalio.android.util.Validate;

/**
 * Task that initializes IAP SDK and is ready to be used.
 */
public final class SetupTask extends BaseOneStoreTask<Void> {

    /**
     * Receives the setup outcome; execute itself returns nothing useful.
     */
    @NonNull
    private final IapService.SetupFinishedListener listener;

    /**
     * Constructor
     * @param client {@link OneStoreClient} instance which runs this task
     * @param userId The current user ID
     * @param listener The setup finished listener
     */
    SetupTask(@NonNull OneStoreClient client, @Nullable String userId,
              @NonNull IapService.SetupFinishedListener listener) {
        super(client, "SETUP", userId);
        this.listener = listener;
    }

    /**
     * Starts a setup to initialize the IAP SDK and call back the listener when the setup is complete.
     * It should be called on the main thread.
     */
    @NonNull
    public Void execute() throws IapException {
        // The main-thread requirement is checked before the setup starts.
        Validate.runningOnUiThread();
        // The setup outcome is delivered only through the listener. The return value below is
        // always null.
        startSetup(listener);
        return null;
    }

    @NonNull
    @Override
    public Void call() throws IapException {
        return execute();
    }
}
