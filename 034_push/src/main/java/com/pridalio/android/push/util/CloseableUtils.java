package com.pridalio.android.push.util;

import androidx.annotation.Nullable;

import java.io.Closeable;
import java.io.IOException;

public class CloseableUtils {

    private CloseableUtils() {
    }

    /**
     * Closes the given object, ignoring null and any IOException.
     */
    public static void closeSafety(@Nullable Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
