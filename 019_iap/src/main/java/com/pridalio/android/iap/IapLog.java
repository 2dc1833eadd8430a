package com.pridalio.android.iap;

import com.pridalio.android.ToastLog;

/**
 * Public class to provide log printing.
 * Each method delegates to {@code ToastLog} at the matching level.
 */
public class IapLog {
    /**
     * Every method forwards its arguments unchanged to ToastLog. The debug and error levels have a
     * Throwable overload.
     */
    public static void d(String tag, String message) {
        ToastLog.d(tag, message);
    }

    public static void d(String tag, String message, Throwable t) {
        ToastLog.d(tag, message, t);
    }

    public static void e(String tag, String message) {
        ToastLog.e(tag, message);
    }

    public static void e(String tag, String message, Throwable t) {
        ToastLog.e(tag, message, t);
    }

    public static void w(String tag, String message) {
        ToastLog.w(tag, message);
    }

    public static void i(String tag, String message) {
        ToastLog.i(tag, message);
    }
}
