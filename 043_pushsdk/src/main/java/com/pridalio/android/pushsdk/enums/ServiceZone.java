package com.pridalio.android.pushsdk.enums;

/**
 * Declaration order fixes ordinal(), and reordering changes any value derived from it.
 */
public enum ServiceZone {

    /**
     * alpha zone
     */
    ALPHA,
    /**
     * beta zone
     */
    BETA,
    /**
     * real zone
     */
    REAL

}
