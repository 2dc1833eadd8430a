/*
 * Obtains an Amazon Device Messaging registration id through one shared AdmProvider instance.
 * register checks the manifest and device support and returns an existing id at once through the
 * callback. Otherwise it stores the callback and starts an asynchronous ADM registration. The
 * stored callback also marks a registration in progress: while it is set, further registrations
 * get code 4, and notifySuccess or notifyFailure report once and clear it.
 */
package com.pridalio.android.pushsdk.provider;

import android.content.Context;
import android.util.Log;

import com.amazon.device.messaging.ADM;
import com.amazon.device.messaging.development.ADMManifest;
import com.pridalio.android.pushsdk.internal.PushLogger;
import com.pridalio.android.pushsdk.util.StringUtils;

public final class AdmProvider implements PushRegistrar {

    public static final class InstanceHolder {
        public static final AdmProvider instance = new AdmProvider();

        private InstanceHolder() {}
    }


    public Callback callback;


    private AdmProvider() { /* empty */ }


    private static AdmProvider getInstance() {
        return AdmProvider.InstanceHolder.instance;
    }


    @Override
    public final int register(Context context, Callback callback) {
        try {
            // Any exception this raises is caught below and turned into code 1.
            ADMManifest.checkManifestAuthoredProperly(context);
            ADM adm = new ADM(context);
            if (!adm.isSupported()) {
                return 1;
            }

            String registrationId = adm.getRegistrationId();
            if (!StringUtils.isBlank(registrationId)) {
                // An existing id is reported synchronously, and the stored callback is left
                // untouched.
                callback.onSuccess(registrationId);
                return 0;
            } else if (this.callback != null) {
                // a registration is already in progress
                return 4;
            }

            this.callback = callback;
            adm.startRegister();
            return 0;
        } catch (NoClassDefFoundError e) {
            PushLogger.error("This application is not supported ADM : " + Log.getStackTraceString(e));
            return 1;
        } catch (Exception e) {
            PushLogger.error("Fail to register ADM : " + Log.getStackTraceString(e));
            return 1;
        }
    }


    /**
     * Reports at most once per stored callback, then clears it so that register can start a new
     * registration.
     */
    private void notifySuccess(String pushToken) {
        if (this.callback != null) {
            this.callback.onSuccess(pushToken);
            this.callback = null;
        }
    }


    private void notifyFailure(String message) {
        if (this.callback != null) {
            this.callback.onFailure(message);
            this.callback = null;
        }
    }
}
