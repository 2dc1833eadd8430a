/*
 * Base class for log filters: a subclass decides in filter whether a LogData passes and returns an
 * int, for which ACCEPT (0) and DENY (1) are the named results. The base class holds a fixed name
 * and a changeable enabled flag.
 */
package com.pridalio.android.logger.filter;

import androidx.annotation.NonNull;

import com.pridalio.android.logger.LogData;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class LogFilter {
    public static final int ACCEPT = 0;
    public static final int DENY = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface FilterResult {
    }

    private final String name;
    /**
     * Nothing in this class reads the flag before filter is called, so callers check isEnabled
     * themselves.
     */
    private boolean enabled;

    public LogFilter(@NonNull String name, boolean enabled) {
        this.name    = name;
        this.enabled = enabled;
    }

    @NonNull
    public String getName() {
        return this.name;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public abstract int filter(@NonNull LogData data);
}
