/*
 * Opens the URL carried by a notification action, then dismisses that notification. Broadcast
 * receivers that match a VIEW intent for the URL come first, and the action intent itself is
 * retargeted to each of them and sent. An activity is started only when no receiver matches, and a
 * warning is logged when neither exists.
 */
package com.pridalio.android.pushsdk.richmessage;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.pridalio.android.pushsdk.internal.PushLogger;

import java.util.List;

/**
 * Handles url action.
 *
 */
public final class UrlActionHandler implements ActionHandler {

    @Override
    public void handle(@NonNull Context context, @NonNull NotificationAction action) {

        String url = action.getParameter(ActionParameterKey.URL);
        // A null or empty URL returns before the cancel at the end, so the notification stays
        // visible.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a context that is not an Activity requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        List<ResolveInfo> receivers = queryReceivers(context, intent);
        List<ResolveInfo> activities = queryActivities(context, intent);

        if (receivers.size() > 0) {
            for (ResolveInfo item : receivers) {
                try {
                    // The same action object is mutated on each pass, so each broadcast carries
                    // the class of the receiver in that pass and the URL as data.
                    context.sendBroadcast(action.setClass(context, Class.forName(item.activityInfo.name)).setData(Uri.parse(url)));
                } catch (ClassNotFoundException e) {
                    // Receivers whose class cannot be loaded are skipped.
                }
            }
        } else if (activities.size() > 0) {
            context.startActivity(intent);
        } else {
            PushLogger.warn("URL[" + url + "] cannot open activity or receiver");
        }

        NotificationManagerCompat.from(context).cancel(action.notificationId);
    }

    private static List<ResolveInfo> queryReceivers(Context context, Intent intent) {
        return context.getPackageManager().queryBroadcastReceivers(intent, 0);
    }

    private static List<ResolveInfo> queryActivities(Context context, Intent intent) {
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

}
