package com.pridalio.android.logncrash.internal;

/**
 * Log levels in rising severity. NeloLog drops an entry when the configured level's a() is greater
 * than the entry's.
 */
public enum LogLevel {
    DEBUG,
    INFO,
    WARN,
    ERROR,
    FATAL;

    /**
     * Rank of the level: DEBUG 0 up to FATAL 4.
     */
    public int a() {
        return ordinal();
    }
}
