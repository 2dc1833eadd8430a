package com.pridalio.android.analytics.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application's AndroidManifest.xml: its meta-data values and its icon.
 */
public class ManifestUtil {

    static final String TAG = "ManifestUtil";

    /**
     * Returns the application meta-data value under the name, or null when it is absent.
     */
    public static String getMetaValue(Context context, String name) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            if (null == metaData || null == metaData.get(name)) {
                return null;
            }
            return String.valueOf(metaData.get(name));
        } catch (PackageManager.NameNotFoundException e) {
            Tracer.error(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Returns the resource id of the application's icon (the launcher icon of the manifest).
     */
    public static int GetApplicationIconId(Context context) {
        return context.getApplicationInfo().icon;
    }
}
