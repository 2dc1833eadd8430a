/*
 * Static helpers for building notifications: random request codes, the app's label and icon,
 * launch PendingIntents, mapping priority to channel importance, resolving resource names from
 * file-like strings, and opening URLs. Both getApplicationContentIntent overloads take a fresh
 * createNewId value as the request code. That way PendingIntents made for separate notifications
 * rarely match, and FLAG_UPDATE_CURRENT does not overwrite another notification's extras.
 * ResourceBitmapLoader relies on getResourceId to turn a path into a drawable name.
 */
package com.pridalio.android.push.notification.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.notification.NotificationConstants;
import com.pridalio.android.push.notification.ToastNotification;
import com.pridalio.android.util.TextUtil;

import java.security.SecureRandom;
import java.util.List;

public final class NotificationUtils {
    private static final String logTag = NotificationUtils.class.getSimpleName();

    private NotificationUtils() {
    }

    public static int createNewId() {
        SecureRandom random = new SecureRandom();
        // Masking with Integer.MAX_VALUE clears the sign bit, so the id is always in
        // 0..2147483647; for example -1 becomes 2147483647.
        return random.nextInt() & Integer.MAX_VALUE;
    }

    @NonNull
    public static String getApplicationName(@NonNull Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    @DrawableRes
    public static int getApplicationIcon(@NonNull Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A zero icon means none is declared in the manifest. Zero is also returned when the
            // lookup throws, so callers must read 0 as "no icon".
            if (ai.icon > 0) {
                return ai.icon;
            }
        } catch (Exception e) {
            PushLog.e(logTag, "getDefaultSmallIcon,fail to find icon(icon must be set in <application> of AndroidManifest.xml)!", e);
        }
        return 0;
    }

    @NonNull
    public static PendingIntent getApplicationContentIntent(@NonNull Context context) {
        // Copies the package's launcher intent, so the package needs a launchable activity for
        // this to work.
        Intent launchIntent = new Intent(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        // CLEAR_TOP with SINGLE_TOP brings an existing instance of the launch activity forward
        // instead of stacking a new copy.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return PendingIntent.getActivity(context, createNewId(), launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The content intent for a push message. Above R the launch activity is started directly,
     * carrying the message as analytics data (NotificationLaunchTracker sends OPENED on launch);
     * below, the launch intent is wrapped by ToastNotificationService, which does the same.
     */
    @NonNull
    public static PendingIntent getApplicationContentIntent(@NonNull Context context, @NonNull ToastPushMessage message) {
        Intent launchIntent = new Intent(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        // Above R means API 31 and later, where every PendingIntent must state its mutability;
        // hence FLAG_IMMUTABLE below.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.R) {
            Bundle analyticsData = new Bundle();
            // The message goes inside a nested Bundle under EXTRA_PUSH_MESSAGE, and that Bundle is
            // attached as EXTRA_ANALYTICS_DATA, so readers must unwrap two levels.
            analyticsData.putParcelable(NotificationConstants.CallbacksExtraKeys.EXTRA_PUSH_MESSAGE, message);
            launchIntent.putExtra(NotificationConstants.CallbacksExtraKeys.EXTRA_ANALYTICS_DATA, analyticsData);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            return PendingIntent.getActivity(context, createNewId(), launchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        // Older releases build the plain launch PendingIntent with the one-argument overload and
        // pass it, with the message, to ToastNotification.getServiceIntent.
        return ToastNotification.getServiceIntent(context, message, getApplicationContentIntent(context));
    }

    @RequiresApi(api = android.os.Build.VERSION_CODES.O)
    public static int getNotificationImportance(int priority) {
        // Maps a NotificationCompat priority to the channel importance used from API 26. Any value
        // not listed, such as 5, falls through to IMPORTANCE_HIGH, the same as PRIORITY_HIGH.
        switch (priority) {
            case NotificationCompat.PRIORITY_MAX:
                return NotificationManager.IMPORTANCE_MAX;
            case NotificationCompat.PRIORITY_HIGH:
                return NotificationManager.IMPORTANCE_HIGH;
            case NotificationCompat.PRIORITY_DEFAULT:
                return NotificationManager.IMPORTANCE_DEFAULT;
            case NotificationCompat.PRIORITY_LOW:
                return NotificationManager.IMPORTANCE_LOW;
            case NotificationCompat.PRIORITY_MIN:
                return NotificationManager.IMPORTANCE_MIN;
            default:
                return NotificationManager.IMPORTANCE_HIGH;
        }
    }

    /**
     * Reduces a path to a bare resource name and looks it up; with separator "/",
     * "images/icon.png" becomes "icon". Only the last dot is cut, so "a.b.png" becomes "a.b". A
     * null or empty name, or a name that is not found, yields 0.
     */
    public static int getResourceId(@NonNull Context context, @Nullable String name, @NonNull String defType) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        // The separator is used as a plain string with lastIndexOf, not as a pattern; on Android
        // it is "/".
        String regex = System.getProperty("file.separator");
        if (!TextUtil.isEmpty(regex)) {
            int filePath = name.lastIndexOf(regex);
            if (filePath != -1) {
                name = name.substring(filePath + 1);
            }
        }
        int lastDot = name.lastIndexOf(".");
        if (lastDot >= 0) {
            name = name.substring(0, lastDot);
        }
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    /**
     * Tries broadcast receivers first, then activities. Returns false for an empty URL or when
     * nothing matches the VIEW intent.
     */
    public static boolean openURL(@NonNull Context context, @Nullable String url) {
        if (TextUtil.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets startActivity work when the context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        List<ResolveInfo> list = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        if (list.size() > 0) {
            for (ResolveInfo info : list) {
                try {
                    // setClass targets the receiver class in this app's own package. A receiver
                    // name this class loader cannot find is skipped, yet the method still returns
                    // true once any receiver matched.
                    context.sendBroadcast(intent.setClass(context, Class.forName(info.activityInfo.name)).setData(Uri.parse(url)));
                } catch (ClassNotFoundException ignored) {
                }
            }
            return true;
        }
        list = context.getPackageManager().queryIntentActivities(intent, 0);
        if (list.size() > 0) {
            // Reached only when no receiver matched.
            context.startActivity(intent);
            return true;
        }
        return false;
    }
}
