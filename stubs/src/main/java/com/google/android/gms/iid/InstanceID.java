// Stand-in for GCM's InstanceID (play-services-iid): issues this app instance's registration token
// for a sender id. The token is kept in the app's own preferences, so it stays the same until the
// app's data is cleared, when a new one is issued (as after a reinstall).
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private static final String PREFS = "com.google.android.gms.iid";

    private final Context context;

    private InstanceID(Context context) {
        this.context = context.getApplicationContext();
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String authorizedEntity, String scope) throws IOException {
        if (TextUtils.isEmpty(authorizedEntity) || TextUtils.isEmpty(scope)) {
            throw new IOException("INVALID_PARAMETERS");
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String instanceId = prefs.getString("id", null);
        if (instanceId == null) {
            instanceId = UUID.randomUUID().toString().replace("-", "").substring(0, 11);
            prefs.edit().putString("id", instanceId).commit();
        }
        String key = authorizedEntity + "|" + scope;
        String token = prefs.getString(key, null);
        if (token == null) {
            token = instanceId + ":APA91b" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, token).commit();
        }
        return token;
    }
}
