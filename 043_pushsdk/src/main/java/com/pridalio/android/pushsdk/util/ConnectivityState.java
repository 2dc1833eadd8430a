package com.pridalio.android.pushsdk.util;

/**
 * This enumeration includes possible values for reflecting network connectivity.
 *
 */
public enum ConnectivityState {
    /**
     * Reported when the network permission is missing or no connectivity service exists.
     */
    UNKNOWN,
    CONNECTED,
    DISCONNECTED
}
