package com.pridalio.android.util;

import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

/**
 * Argument and thread checks of the SDK.
 */
public final class Validate {

    private Validate() {
    }

    public static void notNull(@Nullable Object arg, String message) {
        if (arg == null) {
            throw new NullPointerException(message);
        }
    }

    public static void notNullOrEmpty(@Nullable String arg, String message) {
        if (TextUtils.isEmpty(arg)) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void runningOnUiThread() {
        runningOnUiThread("This method must be called from the UI thread.");
    }

    public static void runningOnUiThread(String message) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException(message);
        }
    }

    public static void runningNotOnUiThread() {
        runningNotOnUiThread("This method must not be called from the UI thread.");
    }

    public static void runningNotOnUiThread(String message) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new IllegalStateException(message);
        }
    }

    public static void runningOnWorkerThread(String message) {
        runningNotOnUiThread(message);
    }
}
