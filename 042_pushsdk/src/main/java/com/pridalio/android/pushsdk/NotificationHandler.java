/*
 * Shows a notification for a received message that opens the app's launcher activity when tapped.
 * It always uses notification id 0 and cancels that id first, so a new message replaces the
 * previous one instead of stacking.
 */
package com.pridalio.android.pushsdk;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public final class NotificationHandler {

    final static void showNotification(Context context, String title, String body) {
        Intent i = new Intent(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        i.addFlags(880803840);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates its intent
        // each time.
        builder.setContentIntent(PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT));
        builder.setDefaults(4);
        // Alternating wait and vibrate durations in milliseconds.
        builder.setVibrate(new long[]{0, 100, 200, 200});
        // The LED is on for 300 ms and off for 1000 ms.
        builder.setLights(-16711936, 300, 1000);
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());

        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            // A null or empty title falls back to the app label from the manifest.
            builder.setContentTitle((title == null || title.length() <= 0) ? info.loadLabel(context.getPackageManager()) : title);
            builder.setContentText(body);

            if (info.icon == 0) {
                Log.e("NotificationHandler", "onMessageReceived,invalid icon(icon must be set in <application> of AndroidManifest.xml)!");
            }

            builder.setSmallIcon(info.icon);
        } catch (Exception e) {
            Log.e("NotificationHandler", "onMessageReceived,e=" + e);
        }

        notificationManager.notify(0, builder.build());
    }
}
