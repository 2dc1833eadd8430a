/*
 * Handles open-URL buttons: after the base dispatch cancels the notification, closes system
 * dialogs and notifies listeners, it opens the link stored under OPEN_URL_LINK and logs an error
 * when opening fails.
 */
package com.pridalio.android.push.notification.action;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.notification.util.NotificationUtils;

public class OpenUrlAction extends NotificationAction {
    private static final String logTag = OpenUrlAction.class.getSimpleName();

    @Override
    public void dispatch(@NonNull Context context, @NonNull NotificationActionIntent intent) {
        super.dispatch(context, intent);

        String url = intent.getParameter(NotificationActionIntent.IntentParameter.OPEN_URL_LINK);
        if(!NotificationUtils.openURL(context, url)) {
            PushLog.e(logTag, "Failed to open url: " + url);
        }
    }
}
