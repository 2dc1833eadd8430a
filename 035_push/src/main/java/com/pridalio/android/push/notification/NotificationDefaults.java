/*
 * Reads notification defaults from the app's manifest meta-data and turns them into a
 * ToastNotificationOptions, plus a default channel name. The constructor loads the meta-data
 * bundle once; when the package lookup fails or the manifest has no meta-data, it stays null and
 * every getter falls back to its default. buildOptions first checks hasDefaults, then reads each
 * key through typed helpers and sets a builder field only when its value is present and valid.
 * Badge and foreground flags are always set, using their defaults when absent.
 */
package com.pridalio.android.push.notification;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.notification.util.NotificationUtils;
import com.pridalio.android.util.TextUtil;

class NotificationDefaults {
    private static final String logTag = NotificationDefaults.class.getSimpleName();

    private static final String channelNameKey = "com.pridalio.sdk.push.notification.default_channel_name";

    private static final String priorityKey = "com.pridalio.sdk.push.notification.default_priority";
    private static final String smallIconKey = "com.pridalio.sdk.push.notification.default_small_icon";
    private static final String colorKey = "com.pridalio.sdk.push.notification.default_background_color";
    private static final String lightColorKey = "com.pridalio.sdk.push.notification.default_light_color";
    private static final String lightOnMsKey = "com.pridalio.sdk.push.notification.default_light_on_ms";
    private static final String lightOffMsKey = "com.pridalio.sdk.push.notification.default_light_off_ms";
    private static final String vibratePatternKey = "com.pridalio.sdk.push.notification.default_vibrate_pattern";
    private static final String soundKey = "com.pridalio.sdk.push.notification.default_sound";
    private static final String badgeEnabledKey = "com.pridalio.sdk.push.notification.badge_enabled";
    private static final String foregroundEnabledKey = "com.pridalio.sdk.push.notification.foreground_enabled";

    // Marks a value that is not set in the meta-data
    private static final int unsetValue = Integer.MIN_VALUE;

    @NonNull
    private final Context appContext;
    @Nullable
    private Bundle metaData;

    @NonNull
    public static NotificationDefaults create(@NonNull Context context) {
        return new NotificationDefaults(context);
    }

    private NotificationDefaults(@NonNull Context context) {
        // Only the application context is kept, so holding this object never keeps the caller's
        // Activity alive.
        appContext = context.getApplicationContext();

        ApplicationInfo info;
        try {
            // With GET_META_DATA the returned info carries the manifest's meta-data bundle, which
            // is null when the manifest declares none.
            info = appContext.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException ignored) {
            // metaData stays null here, which makes every getter return its fallback.
            return;
        }
        if (info != null) {
            metaData = info.metaData;
        }
    }

    boolean hasDefaults() {
        if (metaData == null) {
            return false;
        }

        // Lights count only when on-time, off-time and colour are all present; the priority key
        // alone does not make this true, so priority by itself yields no options.
        return (
                metaData.containsKey(smallIconKey) ||
                        metaData.containsKey(colorKey) ||
                        metaData.containsKey(vibratePatternKey) ||
                        metaData.containsKey(soundKey) ||
                        ((metaData.containsKey(lightOnMsKey) && metaData.containsKey(lightOffMsKey)) && metaData.containsKey(lightColorKey)) ||
                        metaData.containsKey(badgeEnabledKey) ||
                        metaData.containsKey(foregroundEnabledKey)
        );
    }

    @Nullable
    ToastNotificationOptions buildOptions() {
        if (!hasDefaults()) {
            return null;
        }

        ToastNotificationOptions.Builder builder = new ToastNotificationOptions.Builder();
        int value;

        // Priority uses the sentinel rather than a range check, so 0 and negative priorities are
        // passed through.
        if ((value = getInt(priorityKey, unsetValue)) != unsetValue) {
            builder.setPriority(value);
        }
        // Icons come from android:resource entries stored as int resource ids; 0 or below means
        // none.
        if ((value = getIconResId(smallIconKey)) > 0) {
            builder.setSmallIcon(value);
        }
        // Colours need the sentinel because ARGB values are often negative ints, e.g. opaque black
        // 0xFF000000 reads as -16777216, and 0 is a real colour.
        if ((value = getIntOrUnset(colorKey)) != unsetValue) {
            builder.setColor(value);
        }
        // Both durations default to -1 so 0 ms stays a valid setting; lights are set only when
        // both are 0 or more and a colour is present.
        int lightOnMs = getInt(lightOnMsKey, -1);
        int lightOffMs = getInt(lightOffMsKey, -1);
        if (lightOnMs > -1 && lightOffMs > -1) {
            if ((value = getIntOrUnset(lightColorKey)) != unsetValue) {
                builder.setLights(value, lightOnMs, lightOffMs);
            }
        }
        long[] vibratePattern = getVibratePattern(vibratePatternKey);
        if(vibratePattern != null) {
            builder.setVibratePattern(vibratePattern);
        }
        if ((value = getSoundResId(soundKey)) > 0) {
            builder.setSound(appContext, value);
        }

        // Badge defaults to enabled and foreground display to disabled when their keys are
        // missing.
        builder.enableBadge(getBoolean(badgeEnabledKey, true));
        builder.enableForeground(getBoolean(foregroundEnabledKey, false));

        return builder.build();
    }

    boolean hasDefaultChannelName() {
        if (metaData == null) {
            return false;
        }
        return metaData.containsKey(channelNameKey);
    }

    @Nullable
    String getDefaultChannelName() {
        return getString(channelNameKey);
    }


    private int getInt(@NonNull String key, int defaultValue) {
        if (metaData == null) {
            return defaultValue;
        }
        return metaData.getInt(key, defaultValue);
    }

    private boolean getBoolean(@NonNull String key, boolean defaultValue) {
        if (metaData == null) {
            return defaultValue;
        }

        // Accepts a flag written either as an integer or as a boolean: an int 0 gives false and
        // any other int, e.g. 5, gives true; a boolean entry makes getInt return the sentinel, so
        // the boolean is read instead.
        int value = getInt(key, Integer.MIN_VALUE);
        if (value != Integer.MIN_VALUE) {
            return value != 0;
        }
        return metaData.getBoolean(key, defaultValue);
    }

    @Nullable
    private String getString(@NonNull String key) {
        if (metaData == null) {
            return null;
        }

        // Returns null when the key is missing or its value is not a String.
        return metaData.getString(key, null);
    }

    private int getIntOrUnset(@NonNull String key) {
        if (metaData == null) {
            return unsetValue;
        }
        return metaData.getInt(key, unsetValue);
    }

    private int getIconResId(@NonNull String key) {
        if (metaData == null) {
            return 0;
        }
        return getInt(key, 0);
    }

    private int getSoundResId(@NonNull String key) {
        if (metaData == null) {
            return 0;
        }

        // The sound is named by a string, e.g. "chime", and resolved to an id in the raw resource
        // type; an empty or absent name gives 0, meaning no sound.
        String name = metaData.getString(key, null);
        if (TextUtil.isEmpty(name)) {
            return 0;
        }

        return NotificationUtils.getResourceId(appContext, name, "raw");
    }

    @Nullable
    private long[] getVibratePattern(@NonNull String key) {
        if (metaData == null) {
            return null;
        }

        // Supports two forms: an integer-array resource id, or a comma-separated string such as
        // "0, 300, 200, 300", giving {0, 300, 200, 300}.
        long[] vibratePattern = null;
        // A string entry makes getInt return 0, which routes control to the string branch.
        int resId = getInt(key, 0);
        if (resId > 0) {
            try {
                vibratePattern = toLongArray(appContext.getResources().getIntArray(resId));
            } catch (Resources.NotFoundException e) {
                // A missing array resource is logged and the pattern stays null, so no vibration
                // default is applied.
                PushLog.e(logTag, "Failed to get array by resourceId", e);
            }
        } else {
            String pattern = getString(key);
            if (!TextUtil.isEmpty(pattern)) {
                vibratePattern = parseLongArray(pattern.split(","));
            }
        }

        return vibratePattern;
    }

    @Nullable
    private long[] toLongArray(@Nullable int[] value) {
        // Empty arrays become null, so an empty pattern is never handed to the builder.
        if (value == null || value.length == 0) {
            return null;
        }

        long[] longArray = new long[value.length];
        for (int i = 0; i < value.length; i++) {
            longArray[i] = value[i];
        }
        return longArray;
    }

    @Nullable
    private long[] parseLongArray(@Nullable String[] values) {
        if (values == null || values.length == 0) {
            return null;
        }

        long[] result = new long[values.length];
        for (int i = 0; i < values.length; i++) {
            // Each element is trimmed first, so spaces after commas are allowed.
            result[i] = Long.valueOf(values[i].trim());
        }
        return result;
    }

}
