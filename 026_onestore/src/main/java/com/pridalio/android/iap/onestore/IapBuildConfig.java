/*
 * Holds fixed build constants for the library package: its package name, release build type, empty
 * flavor, version code 1 and version name.
 */
package com.pridalio.android.iap.onestore;

public final class IapBuildConfig {
  @Deprecated
  public static final String APPLICATION_ID = "com.pridalio.android.iap.onestore";
  public static final String LIBRARY_PACKAGE_NAME = "com.pridalio.android.iap.onestore";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "0.27.1";
  public static final boolean DEBUG = false;
}
