/*
 * Replaces a notification builder's content intent with the SDK service intent, so a tap is
 * handled by ToastNotificationService before the app's own launch intent, if one was given, is
 * passed along.
 */
package com.pridalio.android.push.analytics;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.notification.ToastNotification;
import com.pridalio.android.push.notification.util.NotificationUtils;

/**
 * Notification 의 content intent를 Toast Push SDK의 서비스 intent로 감싸서 설정한다.
 */
@Deprecated
public class ToastPushAnalyticsNotificationExtender {
    /**
     * May be null; then no activity PendingIntent is passed on.
     */
    private Intent launchIntent;

    /**
     * @param launchIntent 알림 클릭시 실행될 launch intent.
     */
    @Deprecated
    public ToastPushAnalyticsNotificationExtender(@Nullable Intent launchIntent) {
        this.launchIntent = launchIntent;
    }

    @Deprecated
    @NonNull
    public NotificationCompat.Builder extend(@NonNull Context context,
                                             @NonNull ToastPushMessage message,
                                             @NonNull NotificationCompat.Builder builder) {
        // Wraps the launch intent as an activity PendingIntent with a request code from
        // NotificationUtils.createNewId(); FLAG_UPDATE_CURRENT refreshes the extras of a matching
        // pending intent, and with no launch intent null is handed on as the original intent.
        PendingIntent origin = launchIntent == null ? null : PendingIntent.getActivity(
                context,
                NotificationUtils.createNewId(),
                launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        return builder.setContentIntent(ToastNotification.getServiceIntent(context, message, origin));
    }
}
