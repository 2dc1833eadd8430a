/*
 * Turns a push type name into a PushService instance by picking a fixed implementation class name
 * and constructing it reflectively with the given Context. Only "FCM" and "TENCENT" are
 * recognised; anything else, or any reflection failure, ends in an IllegalArgumentException.
 */
package com.pridalio.android.push;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pridalio.android.util.Reflect;

import java.lang.reflect.InvocationTargetException;

/**
 * {@link PushService} 구현체를 생성하는 Factory 클래스입니다.
 */
public class PushServiceFactory {

    private static final String FCM_SERVICE_CLASS_NAME = "com.pridalio.android.push.fcm.FirebasePushService";
    private static final String TENCENT_SERVICE_CLASS_NAME = "com.pridalio.android.push.tencent.TencentPushService";

    private PushServiceFactory() {}

    @SuppressWarnings("unchecked")
    @NonNull
    protected static <T extends PushService> T createService(@NonNull Context context, @NonNull String pushType) {
        String className = null;
        // Matching is exact and case-sensitive, so "fcm" leaves className null and skips
        // construction.
        if (pushType.equals("FCM")) {
            className = FCM_SERVICE_CLASS_NAME;
        } else if (pushType.equals("TENCENT")) {
            className = TENCENT_SERVICE_CLASS_NAME;
        }

        if (!TextUtils.isEmpty(className)) {
            try {
                Class<?> serviceClass = Reflect.getClass(className);
                // Requires a public constructor taking exactly one Context argument.
                return (T)serviceClass.getConstructor(Context.class).newInstance(context);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        throw new IllegalArgumentException("\"" + pushType + "\" is not supported push type.");
    }

}
