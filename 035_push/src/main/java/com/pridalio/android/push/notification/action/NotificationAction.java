package com.pridalio.android.push.notification.action;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationManagerCompat;

import com.pridalio.android.push.listener.PushAction;
import com.pridalio.android.push.listener.PushListenerManager;

/**
 * Handles a notification action chosen by the user.
 */
public class NotificationAction {

    /**
     * Dispatches an action event.
     * The notification is removed from the notification list, system dialogs are closed
     * and the action is passed to the push listeners.
     *
     * @param context the context
     * @param intent Intent for action.
     */
    public void dispatch(@NonNull Context context, @NonNull NotificationActionIntent intent) {
        // Cancels by the id the notification was posted with.
        NotificationManagerCompat
                .from(context)
                .cancel(intent.getNotificationId());
        // Closes the notification shade so the opened app or page is visible.
        context.sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));

        // No user text is set here. ReplyAction builds its own PushAction with the reply.
        PushAction.Builder builder = PushAction.newBuilder(intent.getActionType())
                .setNotificationId(intent.getNotificationId())
                .setNotificationChannel(intent.getNotificationChannel())
                .setMessage(intent.getMessage());

        PushListenerManager.getInstance().onReceiveAction(builder.build());
    }

}
