package com.pridalio.android.push.fcm;

public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
    public static final boolean IS_DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.pridalio.android.push.fcm";
}
