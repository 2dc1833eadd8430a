/*
 * Returns a stable device id: the first call takes it from ToastCore and stores it in
 * PushPreferences, and later calls read the stored value. The method is synchronized, so
 * concurrent first calls cannot store two different ids.
 */
package com.pridalio.android.push.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pridalio.android.push.internal.PushPreferences;
import com.pridalio.android.ToastCore;

public class DeviceIds {

    private DeviceIds() {
    }

    @NonNull
    synchronized public static String getDeviceId(@NonNull Context context) {
        PushPreferences preferences = PushPreferences.getPreferences(context);
        String deviceId = preferences.getDeviceId();
        if (deviceId == null) {
            deviceId = ToastCore.getInstance().getDeviceId(context);
            preferences.putDeviceId(deviceId);
        }
        return deviceId;
    }
}
