// Stand-in for Google Play services' Api (play-services-base): a named API with options of type O.
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
