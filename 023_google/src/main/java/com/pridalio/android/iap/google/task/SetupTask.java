/*
 * Starts billing setup from the UI thread and reports the outcome through the supplied listener
 * rather than a return value. runSetup checks the calling thread, then passes the listener to the
 * inherited startSetup. call delegates to runSetup so the task can run as a Callable.
 */
package com.pridalio.android.iap.google.task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.iap.google.GoogleIapClient;
import com.pridalio.android.iap.google.GoogleIapUser;
import com.pridalio.android.iap.google.log.GoogleLogger;
import com.pridalio.android.util.Validate;

/**
 * 결제 연동 초기화를 수행합니다.
 */
class SetupTask extends GoogleIapBaseTask<Void> {

    /**
     * Receives the setup outcome. It is held until runSetup passes it to startSetup.
     */
    @NonNull
    private final IapService.SetupFinishedListener listener;

    SetupTask(@NonNull GoogleIapClient client,
              @Nullable GoogleIapUser userSession,
              @NonNull IapService.SetupFinishedListener listener) {
        super(client, "SETUP", userSession);
        this.listener = listener;
    }

    /**
     * @hide
     */
    @VisibleForTesting
    SetupTask(@NonNull GoogleIapClient client,
              @Nullable GoogleIapUser userSession,
              @NonNull GoogleLogger errorReport,
              @NonNull IapService.SetupFinishedListener listener) {
        super(client, "SETUP", userSession, errorReport);
        this.listener = listener;
    }

    @NonNull
    public Void runSetup() throws IapException {
        // The thread check runs before startSetup, so a call from the wrong thread is rejected
        // before any setup begins.
        Validate.runningOnUiThread();

        startSetup(listener);
        // Completion is signalled through the listener, so this Void result carries nothing.
        return null;
    }

    // Callable
    @Override
    @NonNull
    public Void call() throws IapException {
        return runSetup();
    }

}
