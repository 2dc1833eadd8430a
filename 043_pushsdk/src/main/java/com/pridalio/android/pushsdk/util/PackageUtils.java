package com.pridalio.android.pushsdk.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.support.annotation.NonNull;

import com.pridalio.android.pushsdk.PushSdk;
import com.pridalio.android.pushsdk.internal.PushLogger;

import java.util.List;

/**
 * This utility provides a method for retrieving package information
 * that refers as well as the part of package.
 *
 */
public class PackageUtils {

    private static final String GCM_RECEIVE_ACTION = "com.google.android.c2dm.intent.RECEIVE";
    private static final String FCM_EVENT_ACTION = "com.google.firebase.MESSAGING_EVENT";
    private static final String XG_PUSH_ACTION = "com.tencent.android.tpush.action.PUSH_MESSAGE";

    /**
     * Computed once per process and kept even when false. Receivers added later are not seen.
     */
    private static Boolean defaultReceiverCache = null;

    private PackageUtils() {
    }

    /**
     * Get the application name.
     *
     * @param context for getting package information
     * @return the application name
     */
    public static String getAppName(Context context) {
        // Get the application name from ApplicationInfo
        return context.getApplicationInfo()
                      .loadLabel(context.getPackageManager())
                      .toString();
    }

    /**
     * Check whether the application has a receiver that has been created default.
     * The default receiver is implement below.
     * - {@link PushSdk.GcmListener}
     * - {@link PushSdk.FcmListener}
     * - {@link PushSdk.XgListener}
     *
     * @param context for getting package information
     * @return true if the application has default receiver, otherwise false
     * @see PackageUtils#hasGcmReceiver(Context)
     * @see PackageUtils#hasFcmReceiver(Context)
     * @see PackageUtils#hasXgReceiver(Context)
     */
    public static boolean hasDefaultReceiver(Context context) {
        if (defaultReceiverCache == null) {
            // Short-circuits, so later checks run only when earlier ones fail.
            defaultReceiverCache = hasGcmReceiver(context) || hasFcmReceiver(context) || hasXgReceiver(context);
        }
        return defaultReceiverCache;
    }

    private static boolean hasGcmReceiver(Context context) {
        return hasReceiver(context, GCM_RECEIVE_ACTION, PushSdk.GcmListener.class);
    }

    private static boolean hasFcmReceiver(Context context) {
        return hasReceiver(context, FCM_EVENT_ACTION, PushSdk.FcmListener.class);
    }

    private static boolean hasXgReceiver(Context context) {
        return hasReceiver(context, XG_PUSH_ACTION, PushSdk.XgListener.class);
    }

    private static boolean hasReceiver(Context context, String action, Class<?> receiverClass) {
        PackageManager packageManager = context.getPackageManager();

        // Find services(=default push receiver) that handle the intent with specific action(i.e. GCM, FCM, and XG).
        List<ResolveInfo> receivers = packageManager.queryIntentServices(new Intent(action), 0);
        for (ResolveInfo receiver : receivers) {
            ServiceInfo serviceInfo = receiver.serviceInfo;
            try {
                Class<?> receiverClazz = Class.forName(serviceInfo.name);
                // Returns true if the service(=default push receiver) that intent points to
                // is a subclass of the given class.
                if (receiverClass.isAssignableFrom(receiverClazz)) {
                    PushLogger.debug("Found default receiver : " + serviceInfo.name);
                    return true;
                }
            } catch (ClassNotFoundException e) {
                // do nothing.
            }
        }

        PushLogger.debug(String.format("Fail to find default receiver : [%s : %s]", action, receiverClass.getName()));
        return false;
    }

    /**
     * Gets the application icon set.
     *
     * @param context Context
     * @return a value of application icon, 0 if not set
     */
    public static int getDefaultIcon(@NonNull Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();

            // Any failure here, including an unknown package, is caught below and yields 0.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

            // If icon is not set in <application> of AndroidManifest.xml, then icon is 0.
            if (applicationInfo.icon == 0) {
                PushLogger.warn("getDefaultIcon,invalid icon(icon must be set in <application> of AndroidManifest.xml)!");
            }

            return applicationInfo.icon;
        } catch (Exception e) {
            PushLogger.errorWithThrowable("getDefaultIcon,fail to find icon(icon must be set in <application> of AndroidManifest.xml)!", e);
            return 0;
        }
    }

    /**
     * Creates a pending intent for the launcher activity of application.
     *
     * @param context Context
     * @return PendingIntent to launch
     */
    @SuppressWarnings("WeakerAccess")
    public static PendingIntent createLaunchPendingIntent(@NonNull Context context) {
        Intent intent = createLaunchIntent(context);

        // Request code 0 with FLAG_UPDATE_CURRENT means every call shares one PendingIntent, and
        // the latest intent's extras replace earlier ones.
        return PendingIntent.getActivity(context, 0, intent,
                                         PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Creates an intent to handle for launcher activity of application.
     *
     * @param context for getting package information
     * @return Intent for launcher activity.
     */
    public static Intent createLaunchIntent(@NonNull Context context) {
        // Copies the package's launch intent so that adding flags does not change the one returned
        // by the package manager.
        Intent intent = new Intent(context.getPackageManager()
                                          .getLaunchIntentForPackage(context.getPackageName()));

        // Brings an existing instance of the launcher activity to the front
        // instead of creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        return intent;
    }

}
