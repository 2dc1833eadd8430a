/*
 * Deprecated provider that only reports the "FCM" push type. The holder class creates the single
 * instance the first time getProvider is called.
 */
package com.pridalio.android.push.fcm;

import com.pridalio.android.push.PushProvider;

@Deprecated
public class FirebaseMessagingPushProvider implements PushProvider {

    private static class Holder {
        static final FirebaseMessagingPushProvider INSTANCE = new FirebaseMessagingPushProvider();
    }

    @Deprecated
    public static FirebaseMessagingPushProvider getProvider() {
        return Holder.INSTANCE;
    }

    @Deprecated
    @Override
    public String getPushType() {
        return "FCM";
    }
}
