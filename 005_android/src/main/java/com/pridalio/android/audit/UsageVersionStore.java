package com.pridalio.android.audit;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Keeps, per SDK function, the application version that was last reported by SdkUsageLogger.
 */
class UsageVersionStore {

    private static final String PREFERENCES_NAME = "com.pridalio.ttba.UsageVersionStore.Preferences";
    private static final String VERSION_CODE_SUFFIX = ".versionCode";
    private static final String VERSION_NAME_SUFFIX = ".versionName";

    private final SharedPreferences preferences;

    UsageVersionStore(@NonNull Context context) {
        preferences = context.getApplicationContext()
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the stored version code, or -1 if none is stored
     */
    int getVersionCode(@NonNull String sdkFunction) {
        return preferences.getInt(sdkFunction + VERSION_CODE_SUFFIX, -1);
    }

    @Nullable
    String getVersionName(@NonNull String sdkFunction) {
        return preferences.getString(sdkFunction + VERSION_NAME_SUFFIX, null);
    }

    void setVersionCode(@NonNull String sdkFunction, int versionCode) {
        preferences.edit().putInt(sdkFunction + VERSION_CODE_SUFFIX, versionCode).apply();
    }

    void setVersionName(@NonNull String sdkFunction, @NonNull String versionName) {
        preferences.edit().putString(sdkFunction + VERSION_NAME_SUFFIX, versionName).apply();
    }
}
