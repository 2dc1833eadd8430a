package com.pridalio.android.paycologin;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.pridalio.android.paycologin";
    public static final String BUILD_TYPE = "release";
    public static final String SDK_VERSION = "1.5.17";
}
