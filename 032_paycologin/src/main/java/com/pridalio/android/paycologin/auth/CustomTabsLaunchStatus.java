/*
 * Tracks whether a Custom Tabs browser can be used and lists the launch states. The usable flag is
 * cached in a static Boolean only after initializeUsableStatus runs. Until then, each check
 * searches again for Chrome or Samsung Internet.
 */
package com.pridalio.android.paycologin.auth;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsClient;

import java.util.ArrayList;
import java.util.List;

enum CustomTabsLaunchStatus {
    DEFAULT,
    LAUNCHED,
    LAUNCH_FINISHED;

    private static Boolean isCustomTabsUsable = null;

    static void initializeUsableStatus(@NonNull Context context) {
        isCustomTabsUsable = isCustomTabsUsable(context);
    }

    static boolean isCustomTabsUsable(@NonNull Context context) {
        if (isCustomTabsUsable != null) {
            return isCustomTabsUsable;
        }

        return getCustomTabsTargetPackageName(context) != null;
    }

    @Nullable
    static String getCustomTabsTargetPackageName(@NonNull Context context) {
        List<String> targets = new ArrayList<String>();
        targets.add("com.android.chrome");              // Chrome
        targets.add("com.sec.android.app.sbrowser");    // Samsung Internet

        // Passing true removes the default browser's priority over the listed packages; the call
        // returns null when none of them supports Custom Tabs.
        return CustomTabsClient.getPackageName(context, targets, true);
    }
}
