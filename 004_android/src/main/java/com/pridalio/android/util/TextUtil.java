package com.pridalio.android.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class TextUtil {

    private TextUtil() {
    }

    public static boolean isEmpty(@Nullable CharSequence str) {
        return str == null || str.length() == 0;
    }

    @NonNull
    public static String emptyStringIfNull(@Nullable String str) {
        return str == null ? "" : str;
    }
}
