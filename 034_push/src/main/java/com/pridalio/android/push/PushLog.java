/*
 * Forwards the push module's debug, error, warning and info log calls to ToastLog with the same
 * tag and message. The error and warning overloads that also take a nullable throwable call
 * ToastLog's two-argument form when it is null and its three-argument form otherwise.
 */
package com.pridalio.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ToastLog;

/**
 * Log helper which forwards push logs to {@link ToastLog}.
 */
public class PushLog {
    public static void d(@NonNull String tag, @NonNull String msg) {
        ToastLog.d(tag, msg);
    }

    public static void e(@NonNull String tag, @NonNull String msg) {
        ToastLog.e(tag, msg);
    }

    public static void e(@NonNull String tag, @NonNull String msg, @Nullable Throwable t) {
        // Callers can pass an optional cause straight through without a null check of their own;
        // the warning overload below branches the same way.
        if (t == null) {
            ToastLog.e(tag, msg);
        } else {
            ToastLog.e(tag, msg, t);
        }
    }

    public static void w(@NonNull String tag, @NonNull String msg) {
        ToastLog.w(tag, msg);
    }

    public static void w(@NonNull String tag, @NonNull String msg, @Nullable Throwable t) {
        if (t == null) {
            ToastLog.w(tag, msg);
        } else {
            ToastLog.w(tag, msg, t);
        }
    }

    public static void i(@NonNull String tag, @NonNull String msg) {
        ToastLog.i(tag, msg);
    }
}
