/*
 * Closed set of named log API versions, each registered by name in a shared map when it is
 * created. The map is declared before the three constants so it exists when their constructors
 * run. The private constructor means only these constants exist. valueOf maps a stored name back
 * to its constant, and equality is by name.
 */
package com.pridalio.android.logger;

import androidx.annotation.NonNull;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class ApiVersion {

    /**
     * Keys are the version names exactly as passed to the constructor, which are lowercase for all
     * three constants.
     */
    private static final ConcurrentMap<String, ApiVersion> VERSIONS = new ConcurrentHashMap<>();

    public static final ApiVersion V1 = new ApiVersion("v1");
    public static final ApiVersion V2 = new ApiVersion("v2");
    public static final ApiVersion V3 = new ApiVersion("v3");

    private final String versionName;

    private ApiVersion(final @NonNull String versionName) {
        this.versionName = versionName;
        // Registering a second version with the same name throws, which keeps names unique.
        if (VERSIONS.putIfAbsent(versionName, this) != null) {
            throw new IllegalStateException("API version " + versionName + " has already benn defined.");
        }
    }

    public String name() {
        return versionName;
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
        final ApiVersion otherLevel = (ApiVersion) other;
        return versionName.equals(otherLevel.versionName);
    }

    @Override
    public int hashCode() {
        return versionName.hashCode();
    }

    @Override
    public String toString() {
        return versionName;
    }

    public static @NonNull ApiVersion valueOf(final @NonNull String level) {
        // Input is lowercased before the lookup, so "V2" and "v2" both resolve to V2; any other
        // name throws.
        final ApiVersion logLevel = VERSIONS.get(level.toLowerCase());
        if (logLevel != null) {
            return logLevel;
        }
        throw new IllegalArgumentException("Unknown version constant [" + level + "].");
    }

}
