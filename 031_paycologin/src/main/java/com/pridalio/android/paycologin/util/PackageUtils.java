/*
 * Checks whether a package is installed and builds an intent that opens its app store page.
 */
package com.pridalio.android.paycologin.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

public class PackageUtils {

    public static boolean isInstalled(@NonNull Context context, @NonNull String packageName) {
        // Uses the launch intent, so an installed package with no launcher activity reports false.
        Intent existPackage = context.getPackageManager().getLaunchIntentForPackage(packageName);
        return existPackage != null;
    }

    public static Intent createMarketIntent(@NonNull String packageName) {
        // NEW_TASK lets the intent be started from a non-Activity context.
        Intent marketIntent = new Intent(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setData(Uri.parse("market://details?id=" + packageName));

        return marketIntent;
    }
}
