package com.pridalio.android;

import java.lang.reflect.Field;

/**
 * Test helper: the SDK keeps its state in static singletons, which survive from one test to the
 * next in the same JVM (each test gets a new Application). reset() puts ToastSdk, ToastCore and
 * LocalBroadcastManager back to their state before ToastSdk.initialize, so a test may initialize
 * the SDK with its own Application.
 */
public final class CoreTestState {

    private CoreTestState() {
    }

    public static void reset() {
        set(ToastSdk.class, null, "initialized", false);
        set(ToastSdk.class, null, "debugMode", false);
        ToastCore core = ToastCore.getInstance();
        for (String field : new String[]{"processor", "appContext", "preferences", "projectId",
                "installationId", "fallbackInstallationId", "sessionId", "deviceId", "userId"}) {
            set(ToastCore.class, core, field, null);
        }
        set(ToastCore.class, core, "launchZone", ServiceZone.REAL);
        set(ToastCore.class, core, "indicatorZone", ServiceZone.REAL);
        set(LocalBroadcastManager.class, null, "sInstance", null);
    }

    private static void set(Class<?> type, Object target, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
