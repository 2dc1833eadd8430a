/*
 * Compile-time build constants for this module: a debug flag fixed to false, the package name and
 * a deprecated legacy copy of it, the build type, an empty flavor, and the version code and name.
 */
package com.pridalio.android.iap.onestore;

/**
 * 빌드에 필요한 정보들을 정의하는 Class Object
 *
 */
public final class BuildInfo {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.pridalio.android.iap.onestore";
    @Deprecated
    public static final String LEGACY_PACKAGE_NAME = "com.pridalio.android.iap.onestore";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "0.26.0";
}
