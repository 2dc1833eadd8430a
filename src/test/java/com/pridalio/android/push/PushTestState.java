package com.pridalio.android.push;

import android.app.Application;
import android.provider.Settings;

import com.pridalio.android.CoreTestState;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.push.listener.PushListener;
import com.pridalio.android.push.listener.PushListenerManager;
import com.pridalio.stubs.push.PushServerStub;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Test helper: puts the push SDK's static singletons (and the core's, and the Firebase stand-in's
 * default app) back to their state before initialize, so that each test starts from an app that
 * never used push, and waits for the SDK's callbacks, which arrive on background threads and on
 * the main looper.
 */
public final class PushTestState {

    public static final String APP_KEY = "push-test-appkey";

    private PushTestState() {
    }

    /** Resets the state, initializes ToastSdk with the app and answers the push server stand-in. */
    public static PushServerStub setUp(Application app) throws Exception {
        reset();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        ToastSdk.initialize(app);
        com.google.firebase.FirebaseApp.initializeApp(app);
        PushServerStub server = PushServerStub.start();
        server.reset();
        return server;
    }

    public static void reset() throws Exception {
        CoreTestState.reset();
        set(ToastPush.class, "instance", null);
        set(ToastPush.class, "tokenRegistered", false);
        ((Map<?, ?>) get(ToastPushInstance.class, "INSTANCES")).clear();
        set(com.pridalio.android.push.internal.PushPreferences.class, "sInstance", null);
        for (PushListener.Type type : PushListener.Type.values()) {
            PushListenerManager.getInstance().setListener(type, null);
        }
        set(Class.forName("com.pridalio.android.push.notification.NotificationChannelManager"), "instance", null);
        set(Class.forName("com.pridalio.android.push.notification.ChannelPreferences"), "instance", null);
        set(Class.forName("com.pridalio.android.push.notification.ToastNotificationDispatcher"), "instance", null);
        Class<?> queueClass = Class.forName("com.pridalio.android.push.analytics.delivery.AnalyticsQueue");
        Object queue = get(queueClass, "instance");
        if (queue != null) {
            Method stop = queueClass.getDeclaredMethod("stopSender");
            stop.setAccessible(true);
            stop.invoke(queue);
            set(queueClass, "instance", null);
        }
        set(com.google.firebase.FirebaseApp.class, "defaultApp", null);
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** The receipts that the collector stand-in got for the message (earlier tests' queued ones aside). */
    public static java.util.List<org.json.JSONObject> receipts(PushServerStub server, String messageId) throws Exception {
        java.util.List<org.json.JSONObject> list = new java.util.ArrayList<>();
        for (org.json.JSONObject receipt : server.getReceipts(APP_KEY)) {
            if (messageId.equals(receipt.getJSONObject("messageDeliveryReceiptData").getString("messageId"))) {
                list.add(receipt);
            }
        }
        return list;
    }

    private static Object get(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
