/*
 * Registers with the Tencent XG push service using the access id and key from the PushType
 * identity map. It first requires the write-settings permission; when that is missing it opens the
 * system settings screen and returns 6. Otherwise it configures XGPushConfig, calls registerPush
 * and returns 0 at once. The token or error arrives later through the XG callback and is forwarded
 * to the PushRegistrar callback.
 */
package com.pridalio.android.pushsdk.provider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.pridalio.android.pushsdk.PushType;
import com.pridalio.android.pushsdk.annotations.PushIdentityName;
import com.pridalio.android.pushsdk.internal.PushLogger;

public final class XgProvider implements PushRegistrar {

    private PushType pushType;


    public XgProvider(PushType pushType) {
        this.pushType = pushType;
    }


    @Override
    public final int register(Context context, final Callback callback) {
        // Starts true and looks up canWrite by reflection. Where Settings.System has no canWrite,
        // the lookup throws, the error is ignored, and the check passes.
        boolean result = true;
        try {
            result = (boolean) Settings.System.class.getMethod("canWrite", Context.class)
                    .invoke(null, context);
        } catch (Exception e) {
            //ignore exception
        }
        PushLogger.debug("callForXgToken,canWrite=" + result);
        if (!result) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
            // The context may not be an Activity, and starting an activity from a non-Activity
            // context requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // write settings permission is missing
            return 6;
        }

        // Unboxing throws NullPointerException if the ACCESS_ID identity is null.
        long accessId = (Long) pushType.getIdentity(PushIdentityName.ACCESS_ID);
        String accessKey = (String) pushType.getIdentity(PushIdentityName.ACCESS_KEY);

        if (PushLogger.isDebugEnabled()) {
            XGPushConfig.enableDebug(context, true);
        }
        XGPushConfig.setAccessId(context, accessId);
        XGPushConfig.setAccessKey(context, accessKey);
        XGPushManager.registerPush(context, new XGIOperateCallback() {

            @Override
            public void onSuccess(Object data, int flag) {
                //token on success
                callback.onSuccess(data.toString());
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                //token on fail
                PushLogger.error("callForXgToken,failed with error(" + errCode + ") '" + msg + "'!");
                // For example, errCode 2 with message "x" is reported as "(2) x".
                callback.onFailure(String.format("(%d) %s", errCode, msg));
            }
        });

        return 0;
    }
}
