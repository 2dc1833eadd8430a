package com.pridalio.android.pushsdk;

import static com.pridalio.android.pushsdk.PushSdkTestSupport.app;
import static com.pridalio.android.pushsdk.PushSdkTestSupport.registerGcm;
import static com.pridalio.android.pushsdk.PushSdkTestSupport.server;
import static com.pridalio.android.pushsdk.PushSdkTestSupport.waitFor;
import static com.pridalio.android.pushsdk.PushSdkTestSupport.waitForNotification;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.pridalio.stubs.StubHosts;
import com.pridalio.stubs.logncrash.LogNCrashCollector;
import com.pridalio.stubs.pushsdk.PushSdkServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.Locale;

/** Delivery receipts (RECEIVED, OPENED) go to the collector; failed ones are stored and resent. */
@RunWith(RobolectricTestRunner.class)
public class PushAnalyticsTest {
    private static void receive(String title, String messageId) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("title", title)
                .putExtra("body", "with receipt")
                .putExtra("messageDeliveryReceipt", "true")
                .putExtra("messageDeliveryReceiptData", "{\"messageId\":\"" + messageId + "\",\"pushType\":\"GCM\"}");
        Robolectric.buildService(PushSdk.GcmListener.class, intent).create().startCommand(0, 1);
    }

    private static long count(PushSdkServer server, String appKey, String event, String messageId) {
        List<JSONObject> receipts = server.receipts(appKey);
        return receipts.stream().filter(r -> event.equals(r.optString("event"))
                && messageId.equals(r.optJSONObject("messageDeliveryReceiptData").optString("messageId"))).count();
    }

    @Test
    public void receivedAndOpenedReceiptsReachTheCollectorAndOpenedIsSentOnce() throws Exception {
        PushSdkServer server = server();
        registerGcm("receiptKey", "user-a");
        assertTrue(PushAnalytics.isInitialize(app()));

        receive("Receipt", "m-1");

        waitFor("RECEIVED", () -> count(server, "receiptKey", "RECEIVED", "m-1") == 1);
        Notification n = waitForNotification("Receipt");
        // The user opens the notification: the app's activity starts with the receipt, and the app
        // reports it.
        n.contentIntent.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app()).getNextStartedActivity();
        PushAnalytics.onOpened(app(), opened);
        waitFor("OPENED", () -> count(server, "receiptKey", "OPENED", "m-1") == 1);
        PushAnalytics.onOpened(app(), opened);
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("the same receipt is not reported twice", 1, count(server, "receiptKey", "OPENED", "m-1"));
    }

    @Test
    public void receiptTimeIsWrittenWithAsciiDigitsInAnArabicLocale() throws Exception {
        PushSdkServer server = server();
        registerGcm("arabicKey", "user-r");
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("ar"));
        try {
            receive("Arabic", "m-4");
            waitFor("RECEIVED", () -> count(server, "arabicKey", "RECEIVED", "m-4") == 1);
        } finally {
            Locale.setDefault(locale);
        }
        String time = server.receipts("arabicKey").get(0).getString("eventDateTime");
        assertTrue(time, time.matches("[0-9]{4}-[0-9]{2}-[0-9]{2}T[0-9]{2}:[0-9]{2}:[0-9]{2}\\.[0-9]{3}[+-][0-9]{2}:[0-9]{2}"));
    }

    @Test
    public void receiptsThatFailTwiceAreStoredAndResentWhenTheSdkStartsAgain() throws Exception {
        PushSdkServer server = server();
        registerGcm("resendKey", "user-b");
        File stored = new File(app().getFilesDir(), "tc_push_resend.bin");
        PushSdkServer.stopCollector();
        try {
            receive("Offline", "m-2");
            waitFor("stored for resend", stored::exists);
        } finally {
            PushSdkServer.start();
        }
        assertEquals(0, count(server, "resendKey", "RECEIVED", "m-2"));

        // The next PushSdk.register starts the resend of what was stored.
        registerGcm("resendKey", "user-b");

        waitFor("resent", () -> count(server, "resendKey", "RECEIVED", "m-2") == 1);
        waitFor("resend file read", () -> !stored.exists());
        assertFalse(stored.exists());
    }

    @Test
    public void aReceiptThatFailsTwiceAndCannotBeStoredIsAudited() throws Exception {
        server();
        registerGcm("auditedKey", "user-c");
        LogNCrashCollector collector = new LogNCrashCollector();
        collector.addProject("YOUR_LOGNCRASH_APPKEY", true, true, true, null);
        StubHosts.https("api-logncrash.cloud.pridalio.com", collector);
        // A folder where the resend file goes: the receipt cannot be stored.
        File stored = new File(app().getFilesDir(), "tc_push_resend.bin");
        assertTrue(stored.mkdirs());
        PushSdkServer.stopCollector();
        try {
            receive("Unstored", "m-5");
            waitFor("audit log", () -> !collector.entries().isEmpty());
        } finally {
            PushSdkServer.start();
            StubHosts.remove("api-logncrash.cloud.pridalio.com");
            stored.delete();
        }
        JSONObject entry = collector.entries().get(0);
        assertEquals("auditedKey", entry.getString("appKey"));
        assertEquals("m-5", entry.getString("messageId"));
        assertFalse(entry.has("responseBody"));
    }

    @Test
    public void fcmMessageKeepsItsRichMessageAndReceipt() throws Exception {
        PushSdkServer server = server();
        registerGcm("fcmKey", "user-f");
        Intent fcm = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("title", "FCM rich")
                .putExtra("body", "with receipt")
                .putExtra("richMessage", "{\"media\":{\"sourceType\":\"LOCAL\",\"source\":\"file:///android_asset/pushsdk_media.png\",\"mediaType\":\"IMAGE\"}}")
                .putExtra("messageDeliveryReceipt", "true")
                .putExtra("messageDeliveryReceiptData", "{\"messageId\":\"r-3\",\"pushType\":\"FCM\"}");
        Robolectric.buildService(PushSdk.FcmListener.class, fcm).create().startCommand(0, 1);

        waitFor("RECEIVED", () -> count(server, "fcmKey", "RECEIVED", "r-3") == 1);
        Notification n = waitForNotification("FCM rich");
        assertEquals(Notification.BigPictureStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
    }
}
