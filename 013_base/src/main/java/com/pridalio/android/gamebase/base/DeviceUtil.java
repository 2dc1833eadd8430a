package com.pridalio.android.gamebase.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * 단말기 정보 조회 유틸리티.
 */
public final class DeviceUtil {

    private DeviceUtil() {
    }

    /**
     * ANDROID_ID 로 만든 단말 키를 돌려준다. ANDROID_ID 를 얻지 못하면 null.
     */
    @SuppressLint("HardwareIds")
    public static String generateDeviceKeyUsingAndroidId(Context context) {
        if (context == null) {
            return null;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            return null;
        }
        return UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
    }

    public static String getBuildVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        if (context == null) {
            return null;
        }
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** SIM 사업자 코드 (MCC+MNC) */
    public static String getSimOperator(Context context) {
        TelephonyManager tm = getTelephonyManager(context);
        return (tm == null) ? null : tm.getSimOperator();
    }

    public static String getSimOperatorName(Context context) {
        TelephonyManager tm = getTelephonyManager(context);
        return (tm == null) ? null : tm.getSimOperatorName();
    }

    /** SIM 국가 코드 (ISO 3166-1) */
    public static String getSimCountry(Context context) {
        TelephonyManager tm = getTelephonyManager(context);
        return (tm == null) ? null : tm.getSimCountryIso();
    }

    public static String getNetworkOperatorName(Context context) {
        TelephonyManager tm = getTelephonyManager(context);
        return (tm == null) ? null : tm.getNetworkOperatorName();
    }
}
