package com.pridalio.android.push.notification;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.push.PushLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the default notification channel (its generated id and its name) and the default
 * notification options, which are kept as the JSON of {@link ToastNotificationOptions}.
 */
class ChannelPreferences {
    private static final String TAG = "ChannelPreferences";

    private static final String PREFERENCES_NAME = "com.pridalio.push.notification.Preferences";
    private static final String KEY_CHANNEL_ID = "channel-id";
    private static final String KEY_CHANNEL_NAME = "channel-name";
    private static final String KEY_OPTIONS = "options";

    private static ChannelPreferences instance;

    @NonNull
    private final SharedPreferences preferences;

    static synchronized ChannelPreferences getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new ChannelPreferences(context.getApplicationContext());
        }
        return instance;
    }

    private ChannelPreferences(@NonNull Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @Nullable
    String getChannelId() {
        return preferences.getString(KEY_CHANNEL_ID, null);
    }

    void setChannelId(@NonNull String channelId) {
        preferences.edit().putString(KEY_CHANNEL_ID, channelId).apply();
    }

    @Nullable
    String getChannelName() {
        return preferences.getString(KEY_CHANNEL_NAME, null);
    }

    void setChannelName(@NonNull String channelName) {
        preferences.edit().putString(KEY_CHANNEL_NAME, channelName).apply();
    }

    @Nullable
    ToastNotificationOptions getOptions() {
        String options = preferences.getString(KEY_OPTIONS, null);
        if (options == null) {
            return null;
        }
        try {
            return new ToastNotificationOptions(new JSONObject(options));
        } catch (JSONException e) {
            PushLog.e(TAG, "Failed to read the notification options", e);
            return null;
        }
    }

    /**
     * A null value removes the stored options.
     */
    void setOptions(@Nullable ToastNotificationOptions options) {
        if (options == null) {
            preferences.edit().remove(KEY_OPTIONS).apply();
            return;
        }
        try {
            preferences.edit().putString(KEY_OPTIONS, options.toJSONObject().toString()).apply();
        } catch (JSONException e) {
            PushLog.e(TAG, "Failed to store the notification options", e);
        }
    }
}
