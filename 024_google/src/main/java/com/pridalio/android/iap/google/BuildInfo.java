/*
 * Holds fixed build constants for this library's release build, such as its package name and
 * version, which other code can read as plain static fields.
 */
package com.pridalio.android.iap.google;

public final class BuildInfo {
    public static final String LIBRARY_PACKAGE_NAME = "com.pridalio.android.iap.google";
    @Deprecated
    public static final String APPLICATION_ID       = "com.pridalio.android.iap.google";

    public static final String BUILD_TYPE  = "release";
    public static final String FLAVOR      = "";
    public static final int    VERSION_CODE = 1;
    public static final String VERSION_NAME = "0.26.0";
    public static final boolean DEBUG = false;
}
