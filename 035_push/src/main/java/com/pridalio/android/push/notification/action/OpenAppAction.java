/*
 * Handles open-app buttons: after the base dispatch cancels the notification and notifies
 * listeners, the package's launch intent starts the app.
 */
package com.pridalio.android.push.notification.action;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

public class OpenAppAction extends NotificationAction {
    @Override
    public void dispatch(@NonNull Context context, @NonNull NotificationActionIntent intent) {
        super.dispatch(context, intent);

        Intent launchApp = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        context.startActivity(launchApp);
    }
}
