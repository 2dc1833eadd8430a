package com.pridalio.android.pushsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.pridalio.android.pushsdk.listener.DefaultPushSdkADMHandler;
import com.pridalio.stubs.pushsdk.PushSdkServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** What the PushSdk tests share: the app, the stand-in push server, waiting for the SDK's threads. */
final class PushSdkTestSupport {
    static final String SENDER_ID = "1234567890";

    private PushSdkTestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static PushSdkServer server() throws Exception {
        return PushSdkServer.start();
    }

    /** Runs the main looper until done holds (the SDK answers there, after its own threads). */
    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The options of the map-based register/query, as 016_fcm and 017_tencent pass them. */
    static Map<String, Object> gcmOptions(Activity activity) {
        Map<String, Object> options = new HashMap<>();
        options.put(PushSdk.KEY_ACTIVITY, activity);
        options.put(PushSdk.KEY_PUSH_TYPE, PushSdk.PUSH_TYPE_GCM);
        options.put(PushSdk.KEY_SENDER_ID, SENDER_ID);
        options.put(PushSdk.KEY_AGREE_NOTIFICATION, true);
        options.put(PushSdk.KEY_AGREE_AD, true);
        options.put(PushSdk.KEY_AGREE_NIGHT_AD, false);
        options.put(PushSdk.KEY_COUNTRY, "KR");
        options.put(PushSdk.KEY_LANGUAGE, "ko");
        return options;
    }

    static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Registers a GCM token for appKey/userId through PushSdk.register and returns it. */
    static String registerGcm(String appKey, String userId) throws Exception {
        server();
        PushParams params = new PushParams.Builder(app(), appKey, userId, PushType.gcm(SENDER_ID))
                .setNotificationAgreement(true)
                .build();
        PushRegisterResult result = register(params);
        assertEquals(result.toString(), 0, result.getCode());
        return result.getToken();
    }

    /** What PushSdk.register(params, callback) answers, once it has. */
    static PushRegisterResult register(PushParams params) throws InterruptedException {
        final AtomicReference<PushRegisterResult> result = new AtomicReference<>();
        PushSdk.register(params, new PushRegisterCallback() {
            @Override
            public void onRegister(PushRegisterResult r) {
                result.set(r);
            }
        });
        waitFor("register", () -> result.get() != null);
        return result.get();
    }

    static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    static Notification waitForNotification(final String title) throws InterruptedException {
        final AtomicReference<Notification> found = new AtomicReference<>();
        waitFor("notification " + title, () -> {
            for (Notification n : notifications()) {
                CharSequence t = n.extras.getCharSequence(Notification.EXTRA_TITLE);
                if (t != null && title.equals(t.toString())) {
                    found.set(n);
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    /**
     * Starts the handler service that the last ADM broadcast asked for (as Android would); the
     * caller destroys it once its work is seen done.
     */
    static ServiceController<DefaultPushSdkADMHandler> startAdmHandler() throws InterruptedException {
        final AtomicReference<ServiceController<DefaultPushSdkADMHandler>> controller = new AtomicReference<>();
        waitFor("ADM handler started", () -> {
            Intent started = nextStartedService();
            if (started != null) {
                controller.set(Robolectric.buildService(DefaultPushSdkADMHandler.class, started).create()
                        .startCommand(0, 1));
            }
            return controller.get() != null;
        });
        return controller.get();
    }

    static Intent nextStartedService() {
        return shadowOf(app()).getNextStartedService();
    }
}
