package com.pridalio.android.analytics.receiver;

import static com.pridalio.android.analytics.common.AnalyticsTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An XG (Tencent) text message becomes a notification built from its custom content. */
@RunWith(RobolectricTestRunner.class)
public class TencentBroadcastReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Notification posted(String title) {
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return n;
            }
        }
        return null;
    }

    @Test
    public void textMessageBecomesANotificationWithItsCampaignExtras() {
        // as the system starts the manifest's receiver for the XG broadcast
        new TencentBroadcastReceiver().onReceive(app, new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE")
                .putExtra("title", "Weekend event").putExtra("content", "Double gold until Sunday")
                .putExtra("custom_content", "{\"cid\":\"6501\",\"psq\":\"2\",\"pexe\":\"Y\",\"ta_title_color\":\"#FF0000\"}"));
        // the notification is built on the receiver's own thread
        await("notification", () -> posted("Weekend event") != null);
        Notification notification = posted("Weekend event");
        assertEquals("Double gold until Sunday", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("6501", opened.getStringExtra("cid"));
        assertEquals("2", opened.getStringExtra("psq"));
        assertEquals("Y", opened.getStringExtra("pexe"));
        assertEquals("Double gold until Sunday", opened.getStringExtra("content"));
    }

    @Test
    public void eachNotificationOpensWithItsOwnMessage() {
        for (String[] message : new String[][] {{"First offer", "8401", "2"}, {"Second offer", "8402", "3"}}) {
            new TencentBroadcastReceiver().onReceive(app, new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE")
                    .putExtra("title", message[0]).putExtra("content", "Open me")
                    .putExtra("custom_content", "{\"cid\":\"" + message[1] + "\",\"psq\":\"" + message[2] + "\"}"));
            await(message[0], () -> posted(message[0]) != null);
        }
        Intent first = shadowOf(posted("First offer").contentIntent).getSavedIntent();
        assertEquals("8401", first.getStringExtra("cid"));
        assertEquals("2", first.getStringExtra("psq"));
    }
}
