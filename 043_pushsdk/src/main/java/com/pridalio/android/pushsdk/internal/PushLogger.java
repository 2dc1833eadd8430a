package com.pridalio.android.pushsdk.internal;

import android.util.Log;

/**
 * Wrapper of logging utils
 */
public final class PushLogger {

    private static final String TAG = "PUSH_SDK";
    /**
     * Process-wide flag that starts off, so debug() output is dropped until setDebugEnabled(true).
     */
    private static boolean debugEnabled = false;

    /**
     * Checks debug mode is enabled.
     * @return true if in debug mode, false not.
     */
    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * Set debug mode.
     * @param enabled true if debug mode is enabled.
     */
    public static void setDebugEnabled(boolean enabled) {
        PushLogger.debugEnabled = enabled;
    }

    /**
     * Shows debug log if debug mode is enabled.
     * @param message the log message
     */
    public static void debug(String message) {
        if (debugEnabled) {
            Log.d(TAG, message);
        }
    }

    /**
     * Shows warn log.
     * @param message the log message
     */
    public static void warn(String message) {
        // warn, error and errorWithThrowable always log, whatever the debug flag.
        Log.w(TAG, message);
    }

    /**
     * Shows error log.
     * @param message the log message
     */
    public static void error(String message) {
        Log.e(TAG, message);
    }

    /**
     * Shows error logs with stack trace.
     * @param message the log message
     * @param tr the throwable whose stack trace is logged
     */
    public static void errorWithThrowable(String message, Throwable tr) {
        // The message and the throwable's stack trace go out as one log entry.
        Log.e(TAG, message, tr);
    }

    /**
     * Only static members, so no instances.
     */
    private PushLogger() {
        //Do not init
    }
}
