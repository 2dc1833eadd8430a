// Stand-in for Tencent XG push's XGPushConfig: the app's XG access id/key, kept in the app's
// preferences where XGPushManager reads them.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    static final String PREFS = "com.tencent.android.tpush.config";

    public static void enableDebug(Context context, boolean debug) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("debug", debug).commit();
    }

    public static boolean setAccessId(Context context, long accessId) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong("accessId", accessId).commit();
    }

    public static boolean setAccessKey(Context context, String accessKey) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("accessKey", accessKey).commit();
    }
}
