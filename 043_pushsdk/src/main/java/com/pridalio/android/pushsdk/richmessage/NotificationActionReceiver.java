/*
 * Receives broadcasts from notification buttons, rebuilds a NotificationAction from the intent and
 * hands it to the handler that matches its button type.
 */
package com.pridalio.android.pushsdk.richmessage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pridalio.android.pushsdk.internal.PushLogger;

/**
 * 버튼이 클릭되면 이 {@link NotificationActionReceiver} 에서 해당 action 을 처리한다.
 *
 */

public class NotificationActionReceiver extends BroadcastReceiver {
    /**
     * @see BroadcastReceiver#onReceive
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationAction notificationAction = NotificationAction.from(intent);

        // from returns null when a required extra is missing, when the button type is unknown or
        // when the notification id is negative. Such intents are logged and dropped.
        if (notificationAction == null) {
            PushLogger.warn("Intent for Notification.Action is invalid : " + intent);
            return;
        }

        ActionHandler actionHandler = null;

        switch (notificationAction.buttonType) {
            case REPLY:
                actionHandler = new ReplyActionHandler();
                break;

            case OPEN_APP:
                actionHandler = new OpenAppAction();
                break;

            case OPEN_URL:
                actionHandler = new UrlActionHandler();
                break;

            case DISMISS:
                actionHandler = new DismissAction();
                break;
        }

        // UNKNOWN never gets here because from rejects it, so this check covers types the switch
        // does not list.
        if (actionHandler != null) {
            actionHandler.handle(context, notificationAction);
        }
    }
}
