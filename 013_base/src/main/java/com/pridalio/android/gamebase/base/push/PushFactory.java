/*
 * Creates the push adapter for a provider name by building a fixed adapter class by name at run
 * time. Names are compared case-insensitively, so "fcm" and "Fcm" both select the FCM adapter.
 * Every other outcome ends in ReflectionException: an unknown or null name, a null instance, or
 * any exception while creating or casting it.
 */
package com.pridalio.android.gamebase.base.push;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.ClassUtil;
import com.pridalio.android.gamebase.base.ReflectionException;

class PushFactory {
    @NonNull
    public static Pushable newPushable(@NonNull String providerName) throws ReflectionException {
        try {
            Pushable pushable;

            String FCM_CLASS_NAME = "com.pridalio.android.gamebase.push.fcm.PushFCMAdapter";
            String PUSH_CLASS_NAME = "com.pridalio.android.gamebase.push.tencent.PushTencentAdapter";

            // The literal is the receiver, so a null providerName gives false here and reaches the
            // final throw with the message "Not supported provider(null)".
            if ("FCM".equalsIgnoreCase(providerName)) {
                pushable = (Pushable) ClassUtil.newInstanceForName(FCM_CLASS_NAME);
                if (pushable != null) {
                    return pushable;
                }
            } else if ("TENCENT".equalsIgnoreCase(providerName)) {
                pushable = (Pushable) ClassUtil.newInstanceForName(PUSH_CLASS_NAME);
                if (pushable != null) {
                    return pushable;
                }
            }
        } catch (Exception e) {
            // Also catches a ClassCastException when the created object does not implement
            // Pushable, and keeps the cause.
            throw new ReflectionException("Not supported provider(" + providerName + ")", e);
        }

        throw new ReflectionException("Not supported provider(" + providerName + ")");
    }
}
