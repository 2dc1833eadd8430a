package com.pridalio.android.pushsdk;

import static com.pridalio.android.pushsdk.PushSdkTestSupport.app;
import static com.pridalio.android.pushsdk.PushSdkTestSupport.startAdmHandler;
import static com.pridalio.android.pushsdk.PushSdkTestSupport.server;
import static com.pridalio.android.pushsdk.PushSdkTestSupport.waitFor;
import static com.pridalio.android.pushsdk.PushSdkTestSupport.waitForNotification;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Intent;

import com.pridalio.stubs.pushsdk.PushSdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Jobs 1 (ADM) and 7: ADM registration and messages reach the SDK through the manifest's
 * DefaultPushSdkADMReceiver and DefaultPushSdkADMHandler.
 */
@RunWith(RobolectricTestRunner.class)
public class AdmTest {

    @Test
    public void admRegistrationIdComesThroughTheAdmHandlerAndMessagesBecomeNotifications() throws Exception {
        PushSdkServer server = server();
        PushParams params = new PushParams.Builder(app(), "admKey", "user-5", PushType.adm())
                .setNotificationAgreement(true).build();
        final AtomicReference<PushRegisterResult> result = new AtomicReference<>();

        PushSdk.register(params, new PushRegisterCallback() {
            @Override
            public void onRegister(PushRegisterResult r) {
                result.set(r);
            }
        });
        ServiceController<?> handler = startAdmHandler();
        waitFor("adm register", () -> result.get() != null);
        handler.destroy();

        assertEquals(0, result.get().getCode());
        assertTrue(result.get().getToken().startsWith("amzn1.adm-registration"));
        assertEquals("ADM", server.token("admKey", result.get().getToken()).getString("pushType"));

        Intent message = new Intent("com.amazon.device.messaging.intent.RECEIVE")
                .setPackage(app().getPackageName())
                .putExtra("title", "ADM <b>title</b>")
                .putExtra("body", "from Amazon");
        app().sendBroadcast(message);
        handler = startAdmHandler();

        Notification notification = waitForNotification("ADM title");
        handler.destroy();
        assertEquals("from Amazon", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("admKey", notification.getChannelId());
    }
}
