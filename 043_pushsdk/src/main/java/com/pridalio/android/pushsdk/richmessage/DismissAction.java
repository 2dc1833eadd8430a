/*
 * Handles a dismiss button by removing the notification whose id the NotificationAction carries,
 * using NotificationManagerCompat.
 */
package com.pridalio.android.pushsdk.richmessage;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationManagerCompat;

/**
 * {@link NotificationAction} 에 대한 {@link ActionHandler} 구현체
 *
 */

public final class DismissAction implements ActionHandler {

    @Override
    public final void handle(@NonNull Context context, @NonNull NotificationAction notificationAction) {
        // Cancels by the id alone, with no tag.
        NotificationManagerCompat.from(context).cancel(notificationAction.notificationId);
    }
}
