/*
 * Precondition checks that throw at once: a null reference raises NullPointerException, a null or
 * empty string raises IllegalArgumentException, and a call on the wrong thread raises
 * IllegalStateException. Each takes String.valueOf of the given message, so a null message becomes
 * the text null.
 */
package com.pridalio.android.paycologin.util;

import android.os.Looper;

public final class Validate {

    private Validate() {
    }

    // Not nullish
    public static void notNull(Object reference, Object errorMessage) {
        if (reference == null)
            throw new NullPointerException(String.valueOf(errorMessage));
    }

    // Not nullish or empty string
    public static void notNullOrEmpty(String string, Object errorMessage) {
        if(string == null || string.isEmpty())
            throw new IllegalArgumentException(String.valueOf(errorMessage));
    }

    // UI Thread
    public static void runningOnUiThread(Object errorMessage) {
        Looper uiLooper = Looper.getMainLooper();
        // A thread without a Looper gets null from myLooper, so it is never taken for the UI
        // thread, and runningOnWorkerThread accepts it.
        boolean uiThread = uiLooper.equals(Looper.myLooper());
        if(!uiThread)
            throw new IllegalStateException(String.valueOf(errorMessage));
    }

    // Worker Thread
    public static void runningOnWorkerThread(Object errorMessage) {
        Looper uiLooper = Looper.getMainLooper();
        boolean uiThread = uiLooper.equals(Looper.myLooper());
        if(uiThread)
            throw new IllegalStateException(String.valueOf(errorMessage));
    }
}
