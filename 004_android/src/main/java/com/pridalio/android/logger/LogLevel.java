/*
 * Ordered set of log severities, each with a name and a non-negative priority, from DEBUG at 0 to
 * NONE at 5. Each level registers itself by name in a shared map when constructed. The map is
 * declared before the constants so it exists while they are built. Name lookups uppercase their
 * input, and comparisons use priority alone.
 */
package com.pridalio.android.logger;

import androidx.annotation.NonNull;

import com.pridalio.android.util.Validate;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class LogLevel {

    /**
     * Keys are the level names; a duplicate name makes construction throw.
     */
    private static final ConcurrentMap<String, LogLevel> LEVELS = new ConcurrentHashMap<>();

    public static final LogLevel DEBUG = new LogLevel("DEBUG", 0);
    public static final LogLevel INFO = new LogLevel("INFO", 1);
    public static final LogLevel WARN = new LogLevel("WARN", 2);
    public static final LogLevel ERROR = new LogLevel("ERROR", 3);
    public static final LogLevel FATAL = new LogLevel("FATAL", 4);
    public static final LogLevel NONE = new LogLevel("NONE", 5);

    private final int priority;

    private final String levelName;

    private LogLevel(final @NonNull String levelName, final int priority) {
        // Validation runs before registration, so a rejected level never enters the map.
        Validate.notNullOrEmpty(levelName, "Name cannot be null or empty.");
        if (priority < 0) {
            throw new IllegalArgumentException("Priority must not be less than zero.");
        }
        this.levelName = levelName;
        this.priority = priority;
        if (LEVELS.putIfAbsent(levelName, this) != null) {
            throw new IllegalStateException("Level " + levelName + " has already benn defined.");
        }
    }

    public String name() {
        return levelName;
    }

    public int priority() {
        return priority;
    }

    public boolean isLessPriorityThan(final @NonNull LogLevel otherLevel) {
        // Strict comparison on priority: WARN (2) is less than ERROR (3), and a level is neither
        // less nor more than itself.
        return this.priority < otherLevel.priority;
    }

    public boolean isMorePriorityThan(final @NonNull LogLevel otherLevel) {
        return this.priority > otherLevel.priority;
    }

    @Override
    public boolean equals(final Object other) {
        if (other == null) {
            return false;
        }
        if (getClass() != other.getClass()) {
            return false;
        }
        if (this == other) {
            return true;
        }
        final LogLevel otherLevel = (LogLevel) other;
        // Name and priority must both match. Since registered names are unique, equal levels share
        // a name, which keeps this consistent with hashCode using the name only.
        return levelName.equals(otherLevel.levelName) && priority == otherLevel.priority;
    }

    @Override
    public int hashCode() {
        return levelName.hashCode();
    }

    @Override
    public String toString() {
        return levelName;
    }

    /**
     * Returns a snapshot in the map's iteration order, which is not sorted by priority.
     */
    public static LogLevel[] values() {
        final Collection<LogLevel> collection = LEVELS.values();
        return collection.toArray(new LogLevel[collection.size()]);
    }

    public static @NonNull LogLevel toLevel(final @NonNull String level, final @NonNull LogLevel defaultValue) {
        // Case-insensitive lookup with a fallback: "warn" gives WARN, while an unknown name
        // returns defaultValue instead of throwing.
        final LogLevel logLevel = LEVELS.get(level.toUpperCase());
        return (logLevel == null) ? defaultValue : logLevel;
    }

    public static @NonNull LogLevel valueOf(final @NonNull String level) {
        // Same lookup as toLevel, but an unknown name throws IllegalArgumentException.
        final LogLevel logLevel = LEVELS.get(level.toUpperCase());
        if (logLevel != null) {
            return logLevel;
        }
        throw new IllegalArgumentException("Unknown level constant [" + level + "].");
    }

}
