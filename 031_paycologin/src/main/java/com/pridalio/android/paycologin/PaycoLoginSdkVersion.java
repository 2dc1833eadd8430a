/*
 * Holds the SDK build version as a compile-time string constant.
 */
package com.pridalio.android.paycologin;

public final class PaycoLoginSdkVersion {

    /**
     * PaycoLoginSdk Build Version
     */
    public static final String BUILD = "1.5.6";
}
