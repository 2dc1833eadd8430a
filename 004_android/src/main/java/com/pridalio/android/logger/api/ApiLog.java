/*
 * Debug logger for the api package that forwards to ToastLog.d only after setEnabled(true); the
 * static flag starts false.
 */
package com.pridalio.android.logger.api;

import androidx.annotation.NonNull;

import com.pridalio.android.ToastLog;

public class ApiLog {

    private static boolean enabled = false;

    private ApiLog() {
    }

    public static void setEnabled(final boolean enable) {
        enabled = enable;
    }

    public static void debug(@NonNull final String tag, @NonNull final String message) {
        if (enabled) {
            ToastLog.d(tag, message);
        }
    }
}
