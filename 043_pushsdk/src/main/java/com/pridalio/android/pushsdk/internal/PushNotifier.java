/*
 * Builds and posts system notifications for incoming push messages. Each public entry point turns
 * its input into a ToastPushMessage and a launch Intent, then hands both to showNotification. That
 * method cancels the notification under a fixed per-kind id and, on Android O and above, makes
 * sure a channel named by the stored app key exists. NotificationConverter then builds the
 * Notification and returns it through a callback, which attaches a PendingIntent and posts it. The
 * channel id is read from the same "toast.pushsdk" preferences file where PushStorage saves the
 * app key.
 */
package com.pridalio.android.pushsdk.internal;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.tencent.android.tpush.XGPushTextMessage;
import com.pridalio.android.pushsdk.NotificationConverter;
import com.pridalio.android.pushsdk.PushAnalytics;
import com.pridalio.android.pushsdk.ToastPushMessage;
import com.pridalio.android.pushsdk.util.PackageUtils;

/**
 * Utility to show native Android notification.
 */
public final class PushNotifier {
    /**
     * Formats to "toast.pushsdk.default.receiver"; this file holds the channel id recorded after a
     * channel is created.
     */
    private static final String PREFS_NAME = String.format("%s.default.receiver", "toast.pushsdk");
    private static final String CHANNEL_ID_KEY = "notification.channel.id";
    private static final int LED_COLOR = Color.GREEN;
    /**
     * Android vibration patterns alternate off and on durations in milliseconds: wait 0, vibrate
     * 100, pause 200, vibrate 200.
     */
    private static final long[] VIBRATION_PATTERN = { 0, 100L, 200L, 200L};

    /**
     * Fixed ids cancelled before a new notification of the same kind is shown; opened events, XG
     * messages and plain messages each use their own.
     */
    private static final int ID_OPENED = 0;
    private static final int ID_XG_MESSAGE = 1;
    private static final int ID_MESSAGE = 2;

    /**
     * Shows on opened event notification.
     * @param context the context
     * @param extras notification extras
     */
    public static void notifyOpened(Context context, Bundle extras) {
        // Only this path passes the launch intent through PushAnalytics.newIntentForOpenedEvent
        // with the extras; the other two use the bare launch intent.
        Intent intent = PushAnalytics.newIntentForOpenedEvent(PackageUtils.createLaunchIntent(context), extras);
        showNotification(context, ID_OPENED, intent, ToastPushMessage.fromBundle(extras));
    }

    /**
     * Shows on message notification.
     * @param context the context
     * @param message the push message
     */
    public static void notifyXgMessage(Context context, XGPushTextMessage message) {
        Intent intent = PackageUtils.createLaunchIntent(context);
        showNotification(context, ID_XG_MESSAGE, intent, ToastPushMessage.fromXGPushTextMessage(message));
    }

    /**
     * Shows on message notification.
     * @param context the context
     * @param extras notification extras
     */
    public static void notifyMessage(Context context, Bundle extras) {
        Intent intent = PackageUtils.createLaunchIntent(context);
        showNotification(context, ID_MESSAGE, intent, ToastPushMessage.fromBundle(extras));
    }

    @SuppressWarnings("deprecation")
    private static void showNotification(Context context, int id, final Intent intent, ToastPushMessage message) {
        NotificationManager notificationManager = getNotificationManager(context);
        // Clears whatever is currently posted under this kind's fixed id before anything new is
        // built.
        notificationManager.cancel(id);

        // The app key is used as the notification channel id
        String channelId = context.getSharedPreferences("toast.pushsdk", Context.MODE_PRIVATE).getString("appKey", null);
        // Notification channels exist only from API 26; on older versions the channelId is simply
        // passed on to the converter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
            if (channel == null) {
                // createChannel itself returns early when the package has no default receiver, so
                // the channel can still be absent after this call.
                createChannel(context, channelId);
            }
        }

        NotificationConverter converter = new NotificationConverter(channelId, message);
        converter.convert(context, new NotificationConverter.ConvertCallback() {
            @Override
            public void onConvert(int notificationId, @NonNull Notification notification) {
                // The id comes from the converter, so it need not equal the id cancelled above. It
                // is the content intent's request code, so each notification opens with its own extras.
                notification.contentIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationManager.notify(notificationId, notification);
            }
        });
    }

    @TargetApi(26)
    private static void createChannel(Context context, String channelId) {
        // Without a default receiver, no channel is created and nothing is written to PREFS_NAME.
        if (!PackageUtils.hasDefaultReceiver(context)) {
            return;
        }

        String name = PackageUtils.getAppName(context);
        // The channel's user-visible name is the app's label; IMPORTANCE_HIGH is the highest level
        // used here.
        NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH);

        channel.setLightColor(LED_COLOR);
        channel.setVibrationPattern(VIBRATION_PATTERN);

        getNotificationManager(context).createNotificationChannel(channel);

        // Recorded only after createNotificationChannel, so the stored id names a channel that was
        // registered.
        saveChannelId(context, channelId);
    }

    private static String getChannelId(Context context) {
        // Returns null when no channel id has been saved.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(CHANNEL_ID_KEY, null);
    }

    private static void saveChannelId(Context context, String channelId) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(CHANNEL_ID_KEY, channelId);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    private static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
