package com.pridalio.android.logncrash;

/**
 * When the SDK sends its logs, by network state. ToastLog maps it one to one onto the internal
 * SendMode2.
 */
public enum SendMode {
    ALL,
    ONLY_WIFI_WITHOUT_FILE_SAVE,
    ONLY_WIFI_WITH_FILE_SAVE
}
