package com.pridalio.android.util;

import androidx.annotation.Nullable;

public final class ObjectUtil {

    private ObjectUtil() {
    }

    public static boolean equals(@Nullable Object a, @Nullable Object b) {
        return (a == b) || (a != null && a.equals(b));
    }
}
