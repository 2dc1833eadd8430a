package com.pridalio.android.core;

public final class BuildConfig {

    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.pridalio.android.core";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "0.29.0";
}
