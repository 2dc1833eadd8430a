package com.pridalio.android.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Carrier and SIM country of the device; {@code null} without telephony.
 */
public final class TelephonyInfo {

    private TelephonyInfo() {
    }

    @Nullable
    public static String getNetworkOperatorName(@NonNull Context context) {
        TelephonyManager manager = getManager(context);
        return manager == null ? null : manager.getNetworkOperatorName();
    }

    @Nullable
    public static String getSimCountryIso(@NonNull Context context) {
        TelephonyManager manager = getManager(context);
        return manager == null ? null : manager.getSimCountryIso();
    }

    @Nullable
    private static TelephonyManager getManager(@NonNull Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
