/*
 * Compile-time constants describing this library's build: a release, non-debug build with no
 * flavor, version code 1 and version name 0.23.0.
 */
package com.pridalio.android.push.tencent;

public final class TencentBuildConfig {

    public static final boolean DEBUG = false;

    /**
     * The legacy and library package names hold the same string.
     */
    @Deprecated
    public static final String LEGACY_PACKAGE_NAME = "com.pridalio.android.push.tencent";
    public static final String LIBRARY_PACKAGE_NAME = "com.pridalio.android.push.tencent";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";

    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "0.23.0";
}
