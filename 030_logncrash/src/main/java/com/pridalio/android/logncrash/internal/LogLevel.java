package com.pridalio.android.logncrash.internal;

/**
 * Log levels in rising severity. NeloLog drops an entry when the configured level's rank() is greater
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
    public int rank() {
        return ordinal();
    }
}
