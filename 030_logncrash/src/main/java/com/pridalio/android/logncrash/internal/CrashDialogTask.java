package com.pridalio.android.logncrash.internal;

import android.os.AsyncTask;
import android.util.Log;

/**
 * Shows the crash dialog from a background task. It expects exactly one Throwable.
 */
public final class CrashDialogTask extends AsyncTask<Throwable, Void, Void> {
    private CrashHandler crashHandler;

    public CrashDialogTask(CrashHandler crashHandler) {
        this.crashHandler = crashHandler;
    }

    @Override
    protected final Void doInBackground(Throwable... errors) {
        if (errors != null && errors.length == 1) {
            Log.e(CrashHandler.TAG, "[notifyDialog] notifyDialog doInBackground!!");
            this.crashHandler.showCrashDialog(errors[0]);
        } else {
            Log.e(CrashHandler.TAG, "[CrashReportDialogAsyncTask] doInBackground : errors is null or length is not 1");
        }

        // Runs after either branch, so the crashed process ends even when no dialog was shown; the
        // dialog Activity comes up in a new process.
        this.crashHandler.finishActivityAndKillProcess();
        return null;
    }

}
