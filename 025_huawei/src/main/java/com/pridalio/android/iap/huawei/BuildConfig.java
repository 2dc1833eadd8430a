package com.pridalio.android.iap.huawei;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.pridalio.android.iap.huawei";
  public static final String BUILD_TYPE = "release";
}
