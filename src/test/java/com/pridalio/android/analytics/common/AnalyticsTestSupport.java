package com.pridalio.android.analytics.common;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pridalio.android.analytics.GameAnalytics;
import com.pridalio.stubs.analytics.AnalyticsServer;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the game analytics SDK the way a game does (initialize, GCM sender, user id, activation)
 * against the stand-in servers. The SDK keeps its state in statics for the whole JVM, so each test
 * starts it as a fresh app launch on the test's own Application (initialized again), with whatever
 * the process already collected (device id, GCM token).
 */
public final class AnalyticsTestSupport {
    public static final String APP_ID = "analytics-app";
    public static final String COMPANY_ID = "pridalio";
    public static final String APP_VERSION = "1.0";
    public static final String USER_ID = "player-1";
    /** The example app registers the same sender: the process registers only once, whichever comes first. */
    public static final String GCM_SENDER = "1234567890";

    private AnalyticsTestSupport() {}

    /** Forgets the initialization, as a new app process would, keeping what the SDK collected. */
    public static void forgetInitialization() {
        Analytics.sInitialized = false;
    }

    /** Initializes, sets the GCM sender and user, and activates; returns once the session runs. */
    public static AnalyticsServer start(Activity activity) {
        return start(activity, USER_ID);
    }

    public static AnalyticsServer start(Activity activity, String userId) {
        AnalyticsServer server = AnalyticsServer.start();
        forgetInitialization();
        assertTrue(GameAnalytics.initializeSdk(activity, APP_ID, COMPANY_ID, APP_VERSION, true) == 0);
        GameAnalytics.setGcmSenderId(GCM_SENDER);
        GameAnalytics.setUserId(userId, true);
        if (Analytics.isActive()) {
            // a session left open by an earlier test
            GameAnalytics.traceDeactivation(activity);
        }
        GameAnalytics.traceActivation(activity);
        await("session started", () -> Analytics.readyForTrace() && Analytics._sSessionStarted);
        return server;
    }

    /**
     * Ends the session and lets its heartbeat thread end. The log queue's and the promotion polling
     * threads live as long as the process, as in an app (nothing in the SDK stops them).
     */
    public static void finish(Activity activity) {
        GameAnalytics.setCampaignListener(null);
        if (Analytics.isActive()) {
            GameAnalytics.traceDeactivation(activity);
        }
        interruptThreads("HeartBeatThread");
    }

    public static void interruptThreads(String name) {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (name.equals(thread.getName())) {
                thread.interrupt();
            }
        }
    }

    /** Waits for a trace of type t whose field key has the value, as the log collector received it. */
    public static JSONObject awaitLog(AnalyticsServer server, String t, String key, Object value) {
        JSONObject[] found = new JSONObject[1];
        await("trace t=" + t + " with " + key + "=" + value, () -> {
            for (JSONObject log : server.logsOfType(t)) {
                if (String.valueOf(value).equals(log.optString(key))) {
                    found[0] = log;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Whether the log worker has taken a refused post's answer and waits to retry (a new trace wakes it). */
    public static boolean workerWaitsForRetry() {
        Object worker = RequestManager._sInstance.mRequestWorkerThread;
        try {
            java.lang.reflect.Field field = com.pridalio.android.analytics.job.RequestWorkerThread.class
                    .getDeclaredField("mShouldWaitForFail");
            field.setAccessible(true);
            return worker != null && field.getBoolean(worker);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean sessionStarted() {
        return Analytics._sSessionStarted;
    }

    /** Runs the main looper until the condition holds (at most 20 s). */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
