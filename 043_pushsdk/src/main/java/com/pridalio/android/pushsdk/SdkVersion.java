package com.pridalio.android.pushsdk;

/**
 * Descriptions about SDK version
 */
public final class SdkVersion {
    /**
     * Version name of this SDK, kept as a plain string constant.
     */
    public static final String versionName = "1.7.0";
}
