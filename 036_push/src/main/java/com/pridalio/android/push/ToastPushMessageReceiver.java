/*
 * Abstract broadcast receiver that turns an incoming push intent into a ToastRemoteMessage and
 * hands it to the subclass through onMessageReceived. The subclass decides what to show, using
 * isAppForeground and the notify overloads, which all forward to ToastNotification.
 * getContentIntent builds the click PendingIntent in one of two ways. On API levels above R the
 * activity is launched directly, with the message attached as analytics extras. On older levels
 * the activity intent is wrapped in the notification service intent, which records the click
 * before starting it.
 */
package com.pridalio.android.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.application.ActivityLifecycleTracker;
import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.message.ToastRemoteMessage;
import com.pridalio.android.push.notification.NotificationConstants;
import com.pridalio.android.push.notification.ToastNotification;
import com.pridalio.android.push.notification.util.NotificationUtils;

public abstract class ToastPushMessageReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // getParcelableExtra and getStringExtra return null when the key is absent, and nothing
        // here checks either value before it reaches the subclass.
        ToastPushMessage message = intent.getParcelableExtra("com.pridalio.android.push.message");
        String senderId = intent.getStringExtra("com.pridalio.android.push.sender");
        // Every message received here carries DEFAULT_CHANNEL_ID, which
        // NotificationChannelManager.findChannel resolves to the stored generated channel id.
        ToastRemoteMessage remoteMessage = new ToastRemoteMessage(ToastNotification.DEFAULT_CHANNEL_ID, message, senderId);
        onMessageReceived(context, remoteMessage);
    }

    public abstract void onMessageReceived(@NonNull Context context, @NonNull ToastRemoteMessage message);

    public final boolean isAppForeground() {
        return ActivityLifecycleTracker.isForeground();
    }

    /**
     * Uses the message's own channel id, and lets ToastNotification build the default application
     * content intent.
     */
    public final void notify(@NonNull Context context, @NonNull ToastRemoteMessage remoteMessage) {
        ToastNotification.notify(context, remoteMessage.getChannelId(), remoteMessage.getMessage());
    }

    public final void notify(@NonNull Context context,
                                @NonNull ToastRemoteMessage remoteMessage,
                                @Nullable PendingIntent contentIntent) {
        ToastNotification.notify(context, remoteMessage.getChannelId(), remoteMessage.getMessage(), contentIntent);
    }

    /**
     * Shows a notification that the caller built, under the caller's id, bypassing message-based
     * building.
     */
    public final void notify(@NonNull Context context, int notificationId, @NonNull Notification notification) {
        ToastNotification.notify(context, notificationId, notification);
    }

    @Deprecated
    @NonNull
    public final PendingIntent getNotificationServiceIntent(@NonNull Context context,
                                                               @NonNull ToastRemoteMessage remoteMessage,
                                                               @NonNull PendingIntent contentIntent) {
        return ToastNotification.getServiceIntent(context, remoteMessage.getMessage(), contentIntent);
    }

    @NonNull
    public final PendingIntent getContentIntent(@NonNull Context context,
                                                   @NonNull ToastRemoteMessage remoteMessage,
                                                   @NonNull Intent launchIntent) {
        // From API 31 onward, starting an activity through a service or receiver fired by a
        // notification click is blocked, and every PendingIntent must declare its mutability. For
        // that reason this branch opens the activity directly, with the message carried inside the
        // launch intent.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            Bundle analyticsData = new Bundle();
            analyticsData.putParcelable(NotificationConstants.CallbacksExtraKeys.EXTRA_PUSH_MESSAGE, remoteMessage.getMessage());
            launchIntent.putExtra(NotificationConstants.CallbacksExtraKeys.EXTRA_ANALYTICS_DATA, analyticsData);
            // setFlags replaces any flags already set on the caller's launchIntent rather than
            // adding to them.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT
                    | PendingIntent.FLAG_IMMUTABLE;
            // The request code comes from NotificationUtils.createNewId, not a fixed value. With
            // FLAG_UPDATE_CURRENT, equal intents under one request code share a single
            // PendingIntent whose extras are overwritten.
            return PendingIntent.getActivity(context, NotificationUtils.createNewId(),
                                             launchIntent, flags);
        } else {
            // Request code 0 means that equal launch intents share one PendingIntent, so the
            // latest extras win. The wrapping service intent, not this one, carries the message.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                                                                    launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            return ToastNotification.getServiceIntent(context, remoteMessage.getMessage(), contentIntent);
        }
    }

}
