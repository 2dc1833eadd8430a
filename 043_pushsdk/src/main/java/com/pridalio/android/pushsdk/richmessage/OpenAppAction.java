/*
 * Opens the host app's launch activity, then removes the notification the clicked button belonged
 * to.
 */
package com.pridalio.android.pushsdk.richmessage;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationManagerCompat;

/**
 * {@link NotificationAction} 에 대한 {@link ActionHandler} 구현체
 *
 */

public final class OpenAppAction implements ActionHandler {

    @Override
    public final void handle(@NonNull Context context, @NonNull NotificationAction notificationAction) {
        // Asks the package manager for the launcher intent of this app's own package.
        Intent launchIntent = context
                .getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());

        context.startActivity(launchIntent);

        // Cancels after the activity is started, so the notification goes away once its button is
        // used.
        NotificationManagerCompat.from(context)
                .cancel(notificationAction.notificationId);
    }
}
