/*
 * Lazily created singleton that manages the app's single generated notification channel. The
 * channel id and name are kept in ChannelPreferences. The id is created once as "TOAST-" plus a
 * random UUID, and the name falls back to the application name. getOrCreateChannel looks the
 * channel up in the system, building and registering it from the stored options when it is
 * missing. findChannel treats DEFAULT_CHANNEL_ID as an alias for the stored id. Each method that
 * calls the system service first checks for a null NotificationManager and logs instead.
 */
package com.pridalio.android.push.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.notification.util.NotificationUtils;
import com.pridalio.android.util.ObjectUtil;
import com.pridalio.android.util.TextUtil;

import java.util.UUID;

class NotificationChannelManager {
    private static final String TAG = "NotificationChannelManager";
    private static final String NOT_SUPPORTED_MESSAGE = TAG + " is not a supported system service.";

    /**
     * Whichever context reaches getInstance first decides the instance, and contexts passed on
     * later calls are ignored.
     */
    private static NotificationChannelManager instance = null;

    @NonNull
    private final Context appContext;

    @Nullable
    private final NotificationManager notificationManager;

    @NonNull
    private final ChannelPreferences preferences;

    static NotificationChannelManager getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new NotificationChannelManager(context);
        }
        return instance;
    }

    private NotificationChannelManager(@NonNull Context context) {
        // Only the application context is held, so the static instance does not keep an activity
        // alive.
        appContext = context.getApplicationContext();
        preferences = ChannelPreferences.getInstance(appContext);
        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager == null) {
            PushLog.e(TAG, NOT_SUPPORTED_MESSAGE);
        }

        // A channel name from the manifest defaults overwrites the stored name each time the
        // instance is built, replacing any earlier setChannelName value.
        NotificationDefaults pushConfig = NotificationDefaults.create(appContext);
        // A channel name from the manifest defaults overwrites the stored name each time the
        // instance is built, replacing any earlier setChannelName value.
        if (pushConfig.getDefaultChannelName() != null) {
            setChannelName(pushConfig.getDefaultChannelName());
        }
    }

    @NonNull
    String getChannelId() {
        // The id is generated once and stored, so later calls return the same value, for example
        // "TOAST-" followed by a 36-character UUID.
        String channelId = preferences.getChannelId();
        if (channelId == null) {
            channelId = "TOAST-" + UUID.randomUUID().toString();
            preferences.setChannelId(channelId);
        }
        return channelId;
    }

    @NonNull
    private String getChannelName() {
        // A missing name is replaced by the application name, which is also stored so that later
        // reads agree.
        String channelName = preferences.getChannelName();
        if (channelName == null) {
            channelName = NotificationUtils.getApplicationName(appContext);
            preferences.setChannelName(channelName);
        }
        return channelName;
    }

    /**
     * Only the stored value changes here, and getOrCreateChannel compares it with the channel's
     * current name.
     */
    void setChannelName(@NonNull String channelName) {
        preferences.setChannelName(channelName);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @NonNull
    NotificationChannel getOrCreateChannel() {
        String channelId = getChannelId();
        String channelName = getChannelName();
        // Missing stored options fall back to newly created defaults.
        ToastNotificationOptions options = preferences.getOptions();
        if (options == null) {
            options = ToastNotificationOptions.newDefaultOptions();
        }

        NotificationChannel channel = findChannel(channelId);
        if (channel == null) {
            channel = buildChannel(channelId, channelName, options);
        } else if (channel.getName() == null || !channelName.equals(channel.getName().toString())) {
            channel.setName(channelName);
        }

        return channel;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @NonNull
    private NotificationChannel buildChannel(@NonNull String channelId,
                                             @NonNull String channelName,
                                             @Nullable ToastNotificationOptions options) {
        if (options == null) {
            options = ToastNotificationOptions.newDefaultOptions();
        }
        // The channel's importance is derived from the options' priority through
        // NotificationUtils.
        int importance = NotificationUtils.getNotificationImportance(options.getPriority());
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.enableLights(true);
        channel.enableVibration(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        // set badge showing pref
        if (options.isBadgeEnabled() && channel.canShowBadge()) {
            channel.setShowBadge(true);
        }
        // set options for lighting, vibrating, and sounding the notification
        int lightColor = options.getLightColor();
        // Integer.MIN_VALUE marks that no light color was chosen, which leaves the system default
        // in place.
        if (lightColor != Integer.MIN_VALUE) {
            channel.setLightColor(lightColor);
        }
        long[] vibrationPattern = options.getVibratePattern();
        if (vibrationPattern != null) {
            channel.setVibrationPattern(vibrationPattern);
        }
        // A custom sound must be set together with AudioAttributes, which here mark it as
        // notification usage.
        Uri soundUri = options.getSound();
        if (soundUri != null) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();
            channel.setSound(soundUri, audioAttributes);
        }

        // The result of registerChannel is ignored, so the channel is returned even if
        // registration was refused or the service is missing.
        registerChannel(channel);

        return channel;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Nullable
    NotificationChannel findChannel(@NonNull String channelId) {
        if (notificationManager == null) {
            PushLog.e(TAG, NOT_SUPPORTED_MESSAGE);
            return null;
        }
        // findChannel("toast-default-channel") looks up the stored "TOAST-…" id, because the alias
        // never exists as a system channel.
        if (channelId.equals(ToastNotification.DEFAULT_CHANNEL_ID)) {
            channelId = getChannelId();
        }
        return notificationManager.getNotificationChannel(channelId);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private boolean registerChannel(@NonNull NotificationChannel channel) {
        if (notificationManager == null) {
            PushLog.e(TAG, NOT_SUPPORTED_MESSAGE);
            return false;
        }
        String id = channel.getId();
        // Android fallback channel and our default channel id
        if (id.equals(NotificationChannel.DEFAULT_CHANNEL_ID)
                || id.equals(ToastNotification.DEFAULT_CHANNEL_ID)) {
            PushLog.e(TAG, "Can not create channel with default channel id.");
            return false;
        }

        // Re-creating an existing channel updates only its user-visible text, so the options built
        // into the new object do not replace the existing settings.
        if (ObjectUtil.equals(channel, findChannel(id))) {
            PushLog.w(TAG, "\"" + id + "\" channel already exists. Some properties may not be changed. e.g. sound, vibrate pattern, light color, ...");
        }

        notificationManager.createNotificationChannel(channel);
        PushLog.d(TAG, "\"" + id + "\" channel has been created.");

        return true;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void deleteChannel(@Nullable String channelId) {
        if (notificationManager == null) {
            PushLog.e(TAG, NOT_SUPPORTED_MESSAGE);
            return;
        }

        // A null or empty id returns before any system call.
        if (TextUtil.isEmpty(channelId)) {
            return;
        }

        // Android fallback channel or our default channel are not deletable.
        if (channelId.equals(NotificationChannel.DEFAULT_CHANNEL_ID)
                || channelId.equals(ToastNotification.DEFAULT_CHANNEL_ID)) {
            return;
        }

        notificationManager.deleteNotificationChannel(channelId);
        PushLog.d(TAG, "\"" + channelId + "\" channel has been deleted.");
    }
}
