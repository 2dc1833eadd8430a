/*
 * Lists three send modes and returns a fresh copy of their array.
 */
package com.pridalio.android.logncrash.internal;

public enum SendMode2 {
    ALL,
    ONLY_WIFI_WITHOUT_FILE_SAVE,
    ONLY_WIFI_WITH_FILE_SAVE
    ;

    public static SendMode2[] copyValues() {
        return values().clone();
    }
}
