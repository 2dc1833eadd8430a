package com.pridalio.android.pushsdk.util;

import android.support.annotation.Nullable;

import com.pridalio.android.pushsdk.internal.PushLogger;

import java.io.Closeable;
import java.io.IOException;

/**
 * This is the utility for closing I/O class with safe.
 *
 */
public final class IoUtils {

    private IoUtils() {
    }

    /**
     * Closes the given instance of I/O class quietly without an IOException occurred.
     * If the object is null, this method do nothing.
     *
     * @param object to close
     */
    public static void closeQuietly(@Nullable Closeable object) {
        // Null is ignored. Only IOException is caught and logged; other exceptions still
        // propagate.
        try {
            if (object != null) {
                object.close();
            }
        } catch (IOException e) {
            PushLogger.errorWithThrowable("Fail to close " + object.getClass().getSimpleName(), e);
        }
    }

}
