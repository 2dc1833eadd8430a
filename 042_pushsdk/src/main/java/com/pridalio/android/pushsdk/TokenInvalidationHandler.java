/*
 * Re-registers the device after its push token is invalidated, reading appKey, uid and token from
 * the SDK preferences and doing nothing if any of them is missing. It copies appKey and uid into
 * PushService.settings, passes the context, a GCM push type and the stored senderId and serverUrl
 * to PushService.doRegister, and clears the preferences when that call returns nonzero.
 */
package com.pridalio.android.pushsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

final class TokenInvalidationHandler {

    final static void onTokenInvalidated(Context context) {
        Log.w("PUSH_SDK", "warning,token invalidated!");

        SharedPreferences prefs = context.getSharedPreferences("toast.pushsdk", 0);

        String appKey = prefs.getString("appKey", null);
        String uid = prefs.getString("uid", null);
        String registrationId = prefs.getString("token", null);

        if (appKey == null || uid == null || registrationId == null) {
            return;
        }

        PushService.settings.put("appKey", appKey);
        PushService.settings.put("uid", uid);

        SharedPreferences fcmPrefs = PushService.getPreferences(context);

        Map params = new HashMap();
        params.put("activity", context);
        params.put("pushType", "GCM");
        params.put("senderId", fcmPrefs.getString("senderId", null));
        params.put("serverUrl", fcmPrefs.getString("serverUrl", null));

        // The result callback ignores its error code; only the synchronous return value is acted
        // on.
        int rc = PushService.doRegister(appKey, uid, new PushSdk.OnRegister() {
            @Override
            public void fire(int error) {
            }
        }, params);

        if (rc != 0) {
            PushService.clearPreferences();
        }
    }
}
