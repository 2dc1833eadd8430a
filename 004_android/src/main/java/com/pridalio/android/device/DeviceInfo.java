package com.pridalio.android.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Identity and model of the device.
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    @Nullable
    public static String getAndroidId(@NonNull Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @NonNull
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    @NonNull
    public static String getOsName() {
        return "Android";
    }

    @NonNull
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
