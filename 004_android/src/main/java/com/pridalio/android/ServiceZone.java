package com.pridalio.android;

import androidx.annotation.NonNull;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * The type of the service zone where an application is running.
 */
public class ServiceZone {

    /**
     * Registry keyed by upper-case name. It must be declared before the constants, because static
     * initializers run in order and the constructor writes into it.
     */
    private static final ConcurrentMap<String, ServiceZone> ZONES = new ConcurrentHashMap<>();

    /**
     * Service zone for alpha phase operation.
     */
    public static final ServiceZone ALPHA = new ServiceZone("ALPHA");

    /**
     * Service zone for beta phase operation.
     */
    public static final ServiceZone BETA = new ServiceZone("BETA");

    /**
     * Service zone for service operation.
     */
    public static final ServiceZone REAL = new ServiceZone("REAL");

    private final String name;

    /**
     * Creates ServiceZone with the specified name.
     *
     * @param name The name of the service zone
     */
    private ServiceZone(@NonNull String name) {
        this.name = name;

        // putIfAbsent makes a duplicate name fail during class initialization instead of replacing
        // the registered zone.
        if (ZONES.putIfAbsent(name, this) != null) {
            throw new IllegalStateException("Service zone " + name + " has already been defined.");
        }
    }

    /**
     * @return The name of this service zone
     */
    public String name() {
        return name;
    }

    /**
     * Compares this service zone with the specified <var>object</var>.
     *
     * @param object The {@code ServiceZone} to compare
     * @return {@code true} if the specified service zone name is same as this, otherwise {@code
     * false}
     */
    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (getClass() != object.getClass()) {
            return false;
        }
        if (this == object) {
            return true;
        }
        ServiceZone obj = (ServiceZone) object;
        // Zones compare by name only. Every instance is registered, so each name has one instance.
        return this.name.equals(obj.name);
    }

    /**
     * @return The hash code of this service zone
     */
    @Override
    public int hashCode() {
        return name.hashCode();
    }

    /**
     * Returns the name of this service zone.
     *
     * @return The name of the service zone
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * Returns the service zone for the specified zone name.
     *
     * @param zoneName             The name of the zone to get
     * @param defaultServiceZone the default value
     * @return The matching service zone, or {@code defaultServiceZone} if none matches
     */
    @NonNull
    public static ServiceZone toServiceZone(@NonNull String zoneName,
            @NonNull ServiceZone defaultServiceZone) {
        // Upper-casing makes the lookup case-insensitive, e.g. "beta" finds BETA.
        final ServiceZone serviceZone = ZONES.get(zoneName.toUpperCase());
        // Unlike valueOf, an unknown name returns the default instead of throwing.
        return serviceZone == null ? defaultServiceZone : serviceZone;
    }

    /**
     * Returns the {@link ServiceZone} with its name matching the specified string exactly (case
     * insensitive).
     *
     * @param name The case insensitive string to match.
     * @return Matching {@link ServiceZone}
     * @throws IllegalArgumentException if no {@link ServiceZone} matches the parameter string.
     */
    @NonNull
    public static ServiceZone valueOf(@NonNull String name) {
        final ServiceZone serviceZone = ZONES.get(name.toUpperCase());
        if (serviceZone != null) {
            return serviceZone;
        }
        throw new IllegalArgumentException("Unknown service zone constant [" + name + "].");
    }
}
