/*
 * Clears the main, radio and events logcat buffers on an AsyncTask background thread and reports
 * whether all three commands were launched without an exception. onPostExecute only calls the
 * superclass, so callers get no result back.
 */
package com.pridalio.android.logncrash.internal;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

public final class LogCatClearTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * The NeloLog argument is not stored.
     */
    public LogCatClearTask(NeloLog neloLog) {}

    private static Boolean clearLogcat() {
        try {
            Runtime.getRuntime().exec("logcat -b main -c");
            Runtime.getRuntime().exec("logcat -b radio -c");
            Runtime.getRuntime().exec("logcat -b events -c");

            // exec only starts each process without waiting for it, so true means the commands
            // launched, not that they finished.
            return Boolean.valueOf(true);
        } catch (IOException e) {
            Log.e("LOGNCRASH",
                    "[NeloLog] LogCatClearAsyncTask : logcat clear failed IOException> "
                            + e.getMessage());
            return Boolean.valueOf(false);
        } catch (Exception e) {
            Log.e("LOGNCRASH",
                "[NeloLog] LogCatClearAsyncTask : logcat clear failed Exception> "
                            + e.getMessage());
        }
        return Boolean.valueOf(false);
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        super.onPostExecute(result);
    }

    protected final Boolean doInBackground(Void[] unused) {
        return clearLogcat();
    }
}
