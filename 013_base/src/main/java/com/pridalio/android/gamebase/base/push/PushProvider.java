package com.pridalio.android.gamebase.base.push;

import com.pridalio.android.gamebase.base.ReflectionException;

public class PushProvider {
    /**
     * Throws ReflectionException for a name other than "FCM" or "TENCENT", or when that adapter
     * is not in the app.
     */
    public static Pushable newPushable(String providerName) throws ReflectionException {
        return PushFactory.newPushable(providerName);
    }
}
