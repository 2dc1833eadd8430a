/*
 * Fixed build constants for the notification package: a release build with debugging off.
 */
package com.pridalio.android.push.notification;

public final class NotificationBuildConfig {
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String PACKAGE_NAME = "com.pridalio.android.push.notification";
}
