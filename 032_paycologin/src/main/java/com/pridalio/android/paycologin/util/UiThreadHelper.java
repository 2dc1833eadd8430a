package com.pridalio.android.paycologin.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread: at once when called there, otherwise posted to the main looper.
 */
public class UiThreadHelper {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private UiThreadHelper() {
    }

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }
}
