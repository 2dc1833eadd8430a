/*
 * Receives the broadcasts sent by notification action PendingIntents and decodes them with
 * NotificationActionIntent.fromIntent, dropping invalid ones with a warning. For a message with
 * analytics enabled it sends an "OPENED" event for every action type except DISMISS. It then
 * creates the NotificationAction subclass matching the type and calls its dispatch.
 */
package com.pridalio.android.push.notification.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.analytics.ToastPushAnalytics;
import com.pridalio.android.push.listener.PushAction;

public class NotificationActionReceiver extends BroadcastReceiver {
    private static final String logTag = NotificationActionReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        handleIntent(context, intent);
    }

    private void handleIntent(@NonNull Context context, @NonNull Intent intent) {
        NotificationActionIntent actionIntent = NotificationActionIntent.fromIntent(intent);
        if(actionIntent == null) {
            PushLog.w(logTag, "Intent for Notification.Action is invalid : " + intent);
            return;
        }

        PushAction.ActionType actionType = actionIntent.getActionType();
        // Dismissing is not reported as an open, so DISMISS never produces an analytics event.
        if(actionType != PushAction.ActionType.DISMISS) {
            if (actionIntent.getMessage().isAnalyticsEnabled()) {
                ToastPushAnalytics.sendEvent(context, ToastPushAnalytics.getAnalyticsEvent(context, "OPENED", actionIntent.getMessage()));
            }
        }

        NotificationAction action = null;
        switch (actionType) {
            case REPLY:
                action = new ReplyAction();
                break;

            case OPEN_APP:
                action = new OpenAppAction();
                break;

            case OPEN_URL:
                action = new OpenUrlAction();
                break;

            case DISMISS:
                action = new DismissAction();
                break;
        }

        action.dispatch(context, actionIntent);
    }
}
