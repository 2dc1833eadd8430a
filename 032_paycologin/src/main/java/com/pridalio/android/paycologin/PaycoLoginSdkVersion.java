/*
 * Exposes the SDK build version, the same string as BuildConfig.SDK_VERSION.
 */
package com.pridalio.android.paycologin;

public final class PaycoLoginSdkVersion {
    public static final String BUILD = "1.5.17";
}
