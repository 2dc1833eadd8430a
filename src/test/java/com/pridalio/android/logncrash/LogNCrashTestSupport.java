package com.pridalio.android.logncrash;

import android.content.Context;
import android.provider.Settings;

import com.pridalio.android.logncrash.internal.NeloLog;
import com.pridalio.stubs.logncrash.LogNCrashCollector;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/**
 * Test helpers for the LogNCrash SDK. NeloLog keeps its state in statics, which outlive a test in
 * Robolectric's shared class loader; freshProcess() puts it back as a new process has it. Its send
 * thread never ends by itself (and SystemClock.sleep does not block under Robolectric), so each
 * test stops it with stopSendThread().
 */
final class LogNCrashTestSupport {

    private LogNCrashTestSupport() {
    }

    /** Ends what an initialization leaves running: the send thread, and the crash handler it installed. */
    static void endProcess() throws Exception {
        stopSendThread();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        while (handler != null && handler.getClass().getName().endsWith(".logncrash.internal.CrashHandler")) {
            Field previous = handler.getClass().getDeclaredField("defaultHandler");
            previous.setAccessible(true);
            handler = (Thread.UncaughtExceptionHandler) previous.get(handler);
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    /** Ends the last initialization (endProcess) and clears NeloLog's static state. */
    static void freshProcess() throws Exception {
        endProcess();
        setStatic("instance", newNeloLog());
        for (String name : new String[] {"sender", "worker", "projectName", "projectVersion", "sessionId",
                "crashHandler", "config", "application", "context"}) {
            setStatic(name, null);
        }
        setStatic("sessionCreated", false);
        Field unitySession = Class.forName("com.pridalio.android.logncrash.internal.LogSendThread")
                .getDeclaredField("sessionEnabled");
        unitySession.setAccessible(true);
        unitySession.set(null, false);
    }

    /** Ends NeloLog's LogSendThread (it has no stop of its own). */
    @SuppressWarnings("removal")
    private static void stopSendThread() throws Exception {
        Thread worker = (Thread) getStatic("worker");
        if (worker == null) {
            return;
        }
        worker.setUncaughtExceptionHandler((t, e) -> { });
        for (int i = 0; i < 50 && worker.isAlive(); i++) {
            worker.stop();
            worker.join(100);
        }
        setStatic("worker", null);
    }

    /**
     * A new process (freshProcess) on a device with an id, and a started collector that knows the
     * project with every kind of log on. endProcess(collector) ends both.
     */
    static LogNCrashCollector freshProcessAndCollector(Context context, String projectKey) throws Exception {
        freshProcess();
        giveDeviceAnId(context);
        LogNCrashCollector collector = new LogNCrashCollector().start();
        collector.addProject(projectKey, true, true, true, Collections.<String>emptyList());
        return collector;
    }

    static void endProcess(LogNCrashCollector collector) throws Exception {
        endProcess();
        collector.stop();
    }

    /** Robolectric's device has no ANDROID_ID; a device always has one. */
    static void giveDeviceAnId(Context context) {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00d5c0ffee42");
    }

    /** Waits until the collector holds an entry that matches, and returns it (null after timeoutMillis). */
    static JSONObject awaitEntry(LogNCrashCollector collector, Predicate<JSONObject> match, long timeoutMillis)
            throws InterruptedException {
        List<JSONObject> found = awaitEntries(collector, match, 1, timeoutMillis);
        return found.isEmpty() ? null : found.get(0);
    }

    static List<JSONObject> awaitEntries(LogNCrashCollector collector, Predicate<JSONObject> match, int count,
                                         long timeoutMillis) throws InterruptedException {
        long end = System.nanoTime() + timeoutMillis * 1_000_000L;
        List<JSONObject> found = new ArrayList<>();
        do {
            found.clear();
            for (JSONObject entry : collector.entries()) {
                if (match.test(entry)) {
                    found.add(entry);
                }
            }
            if (found.size() >= count) {
                return found;
            }
            Thread.sleep(50);
        } while (System.nanoTime() < end);
        return found;
    }

    static Predicate<JSONObject> field(String key, String value) {
        return entry -> value.equals(entry.optString(key, null));
    }

    private static Object newNeloLog() throws Exception {
        java.lang.reflect.Constructor<NeloLog> c = NeloLog.class.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    private static Field field(String name) throws NoSuchFieldException {
        Field f = NeloLog.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Object getStatic(String name) throws Exception {
        return field(name).get(null);
    }

    private static void setStatic(String name, Object value) throws Exception {
        field(name).set(null, value);
    }
}
