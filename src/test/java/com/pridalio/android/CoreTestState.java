package com.pridalio.android;

import java.lang.reflect.Field;

/**
 * Test helper: the SDK keeps its state in static singletons, which survive from one test to the
 * next in the same JVM (each test gets a new Application). reset() puts ToastSdk, ToastCore,
 * LocalBroadcastManager, ScheduledJobManager's preferences, the activity tracker, the usage audit and the log storages back to their state
 * at process start, so a test may initialize the SDK with its own Application.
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
        ((java.util.List<?>) get(com.pridalio.android.application.ActivityLifecycleTracker.class, "callbacks")).clear();
        set(com.pridalio.android.application.ActivityLifecycleTracker.class, null, "trackedApplication", null);
        set(ScheduledJobManager.class, ScheduledJobManager.getInstance(), "preferences", null);
        Object auditLogger = get(com.pridalio.android.audit.AuditLogger.class, "instance");
        if (auditLogger != null) {
            stopLogger(field(auditLogger, "logger"));
        }
        set(com.pridalio.android.audit.AuditLogger.class, null, "instance", null);
        forgetLogStorages();
        ((java.util.Map<?, ?>) get(com.pridalio.android.audit.SdkUsageLogger.class, "loggedFunctions")).clear();
    }

    /**
     * Waits (up to 20 s) until the condition holds, running the main looper meanwhile.
     */
    public static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Puts a value into the application's manifest meta-data, as an app's manifest would.
     */
    public static void putMetaData(android.content.Context context, String key, Object value) {
        android.content.pm.PackageInfo info = org.robolectric.Shadows.shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName());
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new android.os.Bundle();
        }
        if (value instanceof Boolean) {
            info.applicationInfo.metaData.putBoolean(key, (Boolean) value);
        } else {
            info.applicationInfo.metaData.putString(key, String.valueOf(value));
        }
    }

    /**
     * Stops the threads of a LoggerApi (its pipeline worker and uploader), as a process end would.
     */
    public static void stopLogger(Object loggerApi) {
        if (loggerApi == null) {
            return;
        }
        try {
            // stop() lets go of the threads, so they are read first.
            Object[] threads = {field(field(loggerApi, "pipeline"), "worker"),
                    field(field(loggerApi, "sender"), "worker")};
            java.lang.reflect.Method stop = loggerApi.getClass().getDeclaredMethod("stop");
            stop.setAccessible(true);
            stop.invoke(loggerApi);
            // stop() only interrupts: wait until the pipeline worker and the uploader have ended,
            // so that no batch of theirs reaches the log storage afterwards.
            for (Object thread : threads) {
                if (thread != null) {
                    ((Thread) thread).join(5000);
                }
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * LogStorageManager keeps one storage per storage key in the files directory of the first
     * context that used it; each test has a new Application (a new files directory), so a later
     * test would read and send the logs that an earlier test stored. After its pending tasks,
     * the storages are forgotten and are made again from the current app's files, as at process start.
     */
    static void forgetLogStorages() {
        Object manager = com.pridalio.android.logger.storage.LogStorageManager.getInstance();
        try {
            ((java.util.concurrent.ExecutorService) field(manager, "executor")).submit(() -> { }).get();
        } catch (InterruptedException | java.util.concurrent.ExecutionException e) {
            throw new IllegalStateException(e);
        }
        ((java.util.Map<?, ?>) field(manager, "storages")).clear();
    }

    public static Object field(Object target, String name) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object get(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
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
