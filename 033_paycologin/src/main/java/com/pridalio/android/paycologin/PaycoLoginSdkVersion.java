/*
 * Holds the SDK build version string, which NeloApi sends as projectVersion.
 */
package com.pridalio.android.paycologin;

public final class PaycoLoginSdkVersion {

    public static final String BUILD = "1.2.9";

}
