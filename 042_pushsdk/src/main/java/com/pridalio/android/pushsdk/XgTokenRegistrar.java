/*
 * Requests an XG push token for the current register or query flow. It first checks whether the
 * app may write system settings; if not, it opens the permission screen, drops the pending
 * callback, resets PushService and returns 6. Otherwise it configures XG from PushService.settings
 * and returns 0 right away. The token or error code arrives later through the XG callback, which
 * continues or ends the flow chosen by PushService.state.
 */
package com.pridalio.android.pushsdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.lang.reflect.Method;

final class XgTokenRegistrar {
    static int registerXgToken(Context context) {
        boolean canWrite = true;

        try {
            Class settingsClazz = Settings.System.class;

            // Looked up by reflection, so platforms without Settings.System.canWrite throw here
            // and leave canWrite true.
            Method canWriteMethod = settingsClazz.getMethod("canWrite", Context.class);

            canWrite = ((Boolean)canWriteMethod.invoke(null, context)).booleanValue();
        } catch (Exception ex) {
        }

        Log.w("PushTencentService", "callForXgToken,canWrite=" + canWrite);

        if (canWrite != true) {
            Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS", Uri.fromParts("package", context.getPackageName(), null));

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intent);

            // Only the callback for the current state is cleared; in any other state both are left
            // as they are.
            if (PushService.state == PushService.ServiceState.REGISTERING) {
                PushService.registerCallback = null;
            } else if (PushService.state == PushService.ServiceState.QUERYING) {
                PushService.queryCallback = null;
            }

            PushService.reset();

            return 6;
        }

        // settings must already hold accessId as a Long, or getLong throws before registration
        // starts.
        XGPushConfig.setAccessId(context, Long.valueOf(PushService.settings.getLong("accessId")).longValue());

        XGPushConfig.setAccessKey(context, PushService.settings.getString("accessKey"));

        XGPushManager.registerPush(context, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                PushService.settings.put("token", data.toString());

                // Any state other than REGISTERING continues with the query flow, and failures
                // below split the same way.
                if (PushService.state == PushService.ServiceState.REGISTERING) {
                    PushService.runRegisterFlow(context);
                } else {
                    PushService.runQueryFlow(context);
                }
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.e("PushTencentService", new StringBuilder("callForXgToken,failed with error(").append(errCode).append(") '").append(msg).append("'!").toString());

                if (PushService.state == PushService.ServiceState.REGISTERING) {
                    PushService.deliverRegisterResult(errCode);
                } else {
                    PushService.deliverQueryResult(errCode, null);
                }
            }
        });

        return 0;
    }
}
