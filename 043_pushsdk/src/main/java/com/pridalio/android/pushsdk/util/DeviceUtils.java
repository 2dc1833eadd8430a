package com.pridalio.android.pushsdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.UUID;

/**
 * This utility provides a function of retrieving unique ID from the device.
 *
 */
public final class DeviceUtils {

    private static final String DEVICE_ID_KEY = "device_id";

    private DeviceUtils() {
    }

    /**
     * Returns a unique ID for the device.
     *
     * @param context Context
     * @return UUID created using the ANDROID_ID as a seed.
     */
    public static synchronized String getDeviceId(@NonNull Context context) {
        SharedPreferences prefs = context.getSharedPreferences("toast.pushsdk", Context.MODE_PRIVATE);
        String id = prefs.getString(DEVICE_ID_KEY, null);

        // Generates a new id and stores it
        if (id == null) {
            String androidId = getAndroidId(context);

            UUID uuid = null;
            if (!TextUtils.isEmpty(androidId)) {
                try {
                    // A name-based UUID, so the same ANDROID_ID always maps to the same id.
                    uuid = UUID.nameUUIDFromBytes(androidId.getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // ignore
                }
            }

            if (uuid == null) {
                // Cannot use device id. We need fake one.
                uuid = UUID.randomUUID();
            }

            id = uuid.toString();

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(DEVICE_ID_KEY, id);
            editor.apply();
        }

        return id;
    }

    /**
     * Retrieves a OS version string for the device.
     *
     * @return a OS version string for the device
     */
    private static String getOsVersion() {

        return Build.VERSION.RELEASE;
    }

    /**
     * Retrieves a carrier name for the device.
     *
     * @param context Context
     * @return carrier name
     */
    @SuppressWarnings("unused")
    private static String getCarrierName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            // Returns an empty string rather than null when there is no telephony service.
            return "";
        }

        return telephonyManager.getNetworkOperatorName();
    }

    /**
     * Retrieves ISO country code for the device.
     *
     * @param context Context
     * @return ISO country code
     */
    @SuppressWarnings("JavaDoc")
    public static String getCountryCode(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            // Without a telephony service, the locale country is returned as is, with no
            // upper-casing and no "ZZ" fallback.
            return Locale.getDefault().getCountry();
        }

        // Prefers the SIM country, then the locale country, then "ZZ" when both are empty.
        String countryCode = telephonyManager.getSimCountryIso();
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = Locale.getDefault().getCountry();
            if (TextUtils.isEmpty(countryCode)) {
                countryCode = "ZZ";
            } else {
                countryCode = countryCode.toUpperCase();
            }
        } else {
            countryCode = countryCode.toUpperCase();
        }

        return countryCode;
    }

    /**
     * Retrieves ISO 639-1 two letter language code for the device.
     *
     * @return ISO 639-1 two letter language code
     */
    @SuppressWarnings({ "unused", "JavaDoc" })
    private static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Retrieves model name of the device.
     *
     * @return model name of the device
     */
    @SuppressWarnings("unused")
    private static String getModel() {

        return Build.MODEL;
    }

    /**
     * Retrieves package name for application.
     *
     * @param context Context
     * @return package name for application
     */
    @SuppressWarnings({ "unused", "JavaDoc" })
    private static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Retrives Android Id number to use as a seed.
     *
     * @param context Context
     * @return Android Id number
     */
    @SuppressWarnings({ "unused", "JavaDoc" })
    private static String getAndroidId(@NonNull Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Requires SDK above 8 and rejects these two fixed values. Both cases return null, so the
        // caller falls back to a random UUID.
        if (Build.VERSION.SDK_INT > 8 && id != null
                && !"0000000000000000".equals(id) && !"9774d56d682e549c".equals(id)) {
            return id;
        }

        return null;
    }

}
