/*
 * Deprecated builder extension that sets a notification's content intent to the service intent.
 * That service intent wraps an activity PendingIntent built from the launch intent given to the
 * constructor, so a click passes through ToastNotificationService first.
 */
package com.pridalio.android.push.analytics;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.notification.ToastNotification;
import com.pridalio.android.push.notification.util.NotificationUtils;

@Deprecated
public class ToastPushAnalyticsNotificationExtender {

    private Intent launchIntent;

    @Deprecated
    public ToastPushAnalyticsNotificationExtender(@Nullable Intent launchIntent) {
        this.launchIntent = launchIntent;
    }

    @Deprecated
    @NonNull
    public NotificationCompat.Builder extend(@NonNull Context context,
                                             @NonNull ToastPushMessage message,
                                             @NonNull NotificationCompat.Builder builder) {
        // FLAG_IMMUTABLE is added only above API R, where a mutability flag becomes required.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // A null launch intent gives a null content intent, so the service intent only records the
        // click and opens any click URL, with nothing to start afterwards.
        PendingIntent pendingIntent = launchIntent == null ? null : PendingIntent.getActivity(
                context, NotificationUtils.createNewId(), launchIntent, flags);
        PendingIntent serviceIntent = ToastNotification.getServiceIntent(context, message, pendingIntent);
        return builder.setContentIntent(serviceIntent);
    }

}
