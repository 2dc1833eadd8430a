/*
 * Static helpers for report fields: network country and language fall back to "Unknown" when null
 * or empty. Root checks go to one shared RootChecker.
 */
package com.pridalio.android.logncrash.internal;

import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Device and locale information.
 */
public final class DeviceUtil {
    private static RootChecker checker = new RootChecker();
    
    public static String getNetworkCountry(TelephonyManager telephonyManager) {
        // A null manager returns "Unknown" without any call.
        if (telephonyManager == null) return "Unknown";
        return ActivityLifecycleHandler.defaultIfEmpty(telephonyManager.getNetworkCountryIso(), "Unknown");
    }
    
    public static String getLanguage() {
        Locale lc = Locale.getDefault();
        return ActivityLifecycleHandler.defaultIfEmpty(lc.getLanguage(), "Unknown");
    }
    
    public static boolean isRooted() {
        return checker.isRooted();
    }
}
