package com.pridalio.android;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The SDK's console log: prints through {@link Log} the messages at or above the level set by
 * {@link #setLogLevel(int)} ({@link ToastSdk#setDebugMode(boolean)} sets DEBUG or WARN).
 */
public final class ToastLog {

    private static volatile int logLevel = Log.WARN;

    private ToastLog() {
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static int getLogLevel() {
        return logLevel;
    }

    public static boolean isLoggable(int level) {
        return level >= logLevel;
    }

    public static void v(@NonNull String tag, @NonNull String message) {
        print(Log.VERBOSE, tag, message, null);
    }

    public static void d(@NonNull String tag, @NonNull String message) {
        print(Log.DEBUG, tag, message, null);
    }

    public static void d(@NonNull String tag, @NonNull String message, @Nullable Throwable tr) {
        print(Log.DEBUG, tag, message, tr);
    }

    public static void i(@NonNull String tag, @NonNull String message) {
        print(Log.INFO, tag, message, null);
    }

    public static void i(@NonNull String tag, @NonNull String message, @Nullable Throwable tr) {
        print(Log.INFO, tag, message, tr);
    }

    public static void w(@NonNull String tag, @NonNull String message) {
        print(Log.WARN, tag, message, null);
    }

    public static void w(@NonNull String tag, @NonNull String message, @Nullable Throwable tr) {
        print(Log.WARN, tag, message, tr);
    }

    public static void e(@NonNull String tag, @NonNull String message) {
        print(Log.ERROR, tag, message, null);
    }

    public static void e(@NonNull String tag, @NonNull String message, @Nullable Throwable tr) {
        print(Log.ERROR, tag, message, tr);
    }

    private static void print(int level, String tag, String message, @Nullable Throwable tr) {
        if (!isLoggable(level)) {
            return;
        }
        if (tr != null) {
            message = message + '\n' + Log.getStackTraceString(tr);
        }
        Log.println(level, tag, String.valueOf(message));
    }
}
