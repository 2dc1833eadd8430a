/*
 * Compile-time constants describing this library's build: its package name, a release build type,
 * an empty flavor, and a version code and name. The deprecated legacy name equals the current one.
 */
package com.pridalio.android.core;

public final class CoreBuildInfo {

    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.pridalio.android.core";
    @Deprecated
    public static final String LEGACY_PACKAGE_NAME = "com.pridalio.android.core";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "0.26.0";

}
