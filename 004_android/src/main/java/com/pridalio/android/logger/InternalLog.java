/*
 * Gates this module's log output through ToastLog. The debug and info methods print only after
 * setEnabled(true); the flag is static, shared by all callers and starts false. The warning, warn
 * and error methods print whatever the flag says.
 */
package com.pridalio.android.logger;

import androidx.annotation.NonNull;

import com.pridalio.android.ToastLog;

/**
 * This is an internal class that can print the module log based on the Log.
 */
public final class InternalLog {

    private static boolean enabled = false;

    public static void setEnabled(final boolean enable) {
        enabled = enable;
    }

    public static void debug(@NonNull final String tag, @NonNull final String message) {
        if (enabled) {
            ToastLog.d(tag, message);
        }
    }

    public static void info(@NonNull final String tag, @NonNull final String message) {
        if (enabled) {
            ToastLog.i(tag, message);
        }
    }

    public static void warning(@NonNull final String tag, @NonNull final String message) {
        ToastLog.w(tag, message);
    }

    /**
     * Delegates to warning, so it also prints regardless of the enabled flag.
     */
    public static void warn(@NonNull final String tag, @NonNull final String message) {
        warning(tag, message);
    }

    public static void error(@NonNull final String tag, @NonNull final String message) {
        ToastLog.e(tag, message);
    }
}
