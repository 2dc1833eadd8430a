/*
 * Holds compile-time constants naming this module's package, debug flag and build type.
 */
package com.pridalio.android.iap.core;

public final class IapCoreConfig {

    public static final String PACKAGE_NAME = "com.pridalio.android.iap.core";

    /**
     * Being a constant false, branches guarded by it compile away.
     */
    public static final boolean DEBUG = false;

    public static final String BUILD_TYPE = "release";

}
