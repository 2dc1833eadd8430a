// Stand-in for Tencent XG push's XGPushManager: registers the device with the access id/key set in
// XGPushConfig and answers on the main thread with the device token (kept until the app's data is
// cleared), or with an error when the id or key is missing.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.UUID;

public class XGPushManager {

    public static void registerPush(Context context, final XGIOperateCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences(XGPushConfig.PREFS, Context.MODE_PRIVATE);
        final long accessId = prefs.getLong("accessId", 0L);
        String accessKey = prefs.getString("accessKey", null);
        Handler main = new Handler(Looper.getMainLooper());
        if (accessId <= 0L || TextUtils.isEmpty(accessKey)) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFail(null, 10004, "accessId or accessKey is invalid");
                }
            });
            return;
        }
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "") + Long.toHexString(accessId);
            prefs.edit().putString("token", token).commit();
        }
        final String deviceToken = token;
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(deviceToken, 0);
            }
        });
    }
}
