package com.pridalio.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.push.analytics.AnalyticsEvent;
import com.pridalio.android.push.analytics.ToastPushAnalytics;
import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.notification.ToastNotification;
import com.pridalio.android.push.notification.ToastNotificationService;
import com.pridalio.stubs.push.PushServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Push delivery receipts (037) are queued in a file and uploaded, retried after failures. */
@RunWith(RobolectricTestRunner.class)
public class PushAnalyticsTest {

    private static final String APP_KEY = PushTestState.APP_KEY;

    private Application app;
    private PushServerStub server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = PushTestState.setUp(app);
        ToastPush.initialize(ToastPushConfiguration.newBuilder(app, APP_KEY)
                .setServiceZone(ServiceZone.BETA).build());
    }

    @After
    public void tearDown() throws Exception {
        PushTestState.reset();
    }

    private ToastPushMessage message(String pushType, String receiptId) {
        Map<String, String> data = new HashMap<>();
        data.put("messageDeliveryReceipt", "true");
        data.put("messageDeliveryReceiptData", "{\"messageId\":\"" + receiptId + "\"}");
        return new ToastPushMessage(app, pushType, "title", "body", data);
    }

    @Test
    public void receiptsAreUploadedInOrderAndRetriedWhileTheCollectorFails() throws Exception {
        server.failNextReceipts(3);

        ToastPushAnalytics.sendEvent(app, ToastPushAnalytics.getAnalyticsEvent(app, "RECEIVED", message("FCM", "r-1")));
        ToastPushAnalytics.sendEvent(app, ToastPushAnalytics.getAnalyticsEvent(app, "OPENED", message("FCM", "r-1")));

        File queue = new File(app.getFilesDir(), "toast/push/analytics-queue");
        assertTrue(queue.exists());
        PushTestState.await(() -> PushTestState.receipts(server, "r-1").size() == 2);
        List<String> events = new ArrayList<>();
        for (org.json.JSONObject receipt : PushTestState.receipts(server, "r-1")) {
            events.add(receipt.getString("event") + ":" + receipt.getJSONObject("messageDeliveryReceiptData").getString("messageId"));
        }
        assertEquals(java.util.Arrays.asList("RECEIVED:r-1", "OPENED:r-1"), events);
    }

    @Test
    public void onlyValidEventsAreSent() throws Exception {
        assertFalse(ToastPushAnalytics.getAnalyticsEvent(app, "OPENED", message("TENCENT", "r-2")).isValid());
        assertFalse(ToastPushAnalytics.getAnalyticsEvent(app, "DELETED", message("FCM", "r-2")).isValid());
        ToastPushMessage noReceipt = new ToastPushMessage(app, "FCM", "t", "b", new HashMap<String, String>());
        assertFalse(noReceipt.isAnalyticsEnabled());
        AnalyticsEvent valid = ToastPushAnalytics.getAnalyticsEvent(app, "OPENED", message("FCM", "r-2"));
        assertTrue(valid.isValid());
        assertEquals("BETA", valid.getServiceZone());
    }

    @Test
    public void clickThroughTheNotificationServiceSendsOpenedAndCallsTheClickListener() throws Exception {
        final List<ToastPushMessage> clicked = new ArrayList<>();
        ToastNotification.setOnClickListener(clicked::add);
        ToastPushMessage message = message("FCM", "r-3");

        Intent intent = new Intent(app, ToastNotificationService.class);
        intent.putExtra(ToastNotificationService.PUSH_MESSAGE_KEY, message);
        Robolectric.buildService(ToastNotificationService.class, intent).create().startCommand(0, 1);

        PushTestState.await(() -> clicked.size() == 1);
        PushTestState.await(() -> PushTestState.receipts(server, "r-3").size() == 1);
        assertEquals("OPENED", PushTestState.receipts(server, "r-3").get(0).getString("event"));
    }
}
