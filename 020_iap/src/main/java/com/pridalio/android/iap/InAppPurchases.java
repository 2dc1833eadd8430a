package com.pridalio.android.iap;

import com.nhnent.mobill.api.core.InAppConfigurationManager;

/**
 * The main class for the Toast Android Mobill Payment SDK, of which your code can access IAP feature and configure other settings.
 */
public class InAppPurchases {
    /**
     * As a compile-time constant, this string is copied into any code that reads it directly, so
     * changing it needs those callers recompiled; getSdkVersion() returns the value from this
     * class.
     */
    public static final String SDK_VERSION = "1.3.3";

    /**
     * In-app purchase functionality.
     */
    public static final InAppPurchase InAppPurchase = new InAppPurchaseImpl();


    /**
     * Get the SDK version string.
     * Format: A.B.C
     * A stands for major version. B stands for minor version. C stands for release patches.
     *
     * @return The SDK version string
     */
    public static String getSdkVersion() {
        return SDK_VERSION;

    }


    /**
     * Gets the app ID used by this SDK.
     *
     * @return The app ID used by this SDK.
     */
    public static long getAppId() {
        // Read from the shared configuration singleton on every call, not cached here.
        return InAppConfigurationManager.getInstance().getAppId();
    }


    /**
     * Check whether this SDK is for release environment.
     *
     * @return true if this SDK is for release environment; false if not.
     */
    public static boolean isRelease() {
        // Also read on each call from that singleton.
        return InAppConfigurationManager.getInstance().isRelease();
    }


}
