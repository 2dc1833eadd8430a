package com.pridalio.android.analytics.gcm;

import static com.pridalio.android.analytics.common.AnalyticsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pridalio.android.analytics.GameAnalytics;
import com.pridalio.android.analytics.common.config.Settings;
import com.pridalio.stubs.analytics.AnalyticsServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The GCM sender id registers and the token is stored and traced; a GCM message reaches
 * GcmIntentService through GcmBroadcastReceiver and becomes a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class GcmPushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;

    @After
    public void endGame() {
        GameAnalytics.setPushIntent(null);
        finish(activity);
    }

    /** Delivers a GCM message as the system does; returns the notification showing its content, or null. */
    private Notification receive(Intent gcmMessage) {
        app.sendBroadcast(gcmMessage);
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
        for (Notification posted : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (String.valueOf(gcmMessage.getStringExtra("content")).equals(String.valueOf(shadowOf(posted).getContentText()))) {
                return posted;
            }
        }
        return null;
    }

    @Test
    public void senderIdRegistersAndTheTokenIsTraced() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AnalyticsServer server = start(activity, "gcm-player");
        String token = GoogleCloudMessaging.getInstance(app).register(GCM_SENDER);
        await("token stored", () -> token.equals(Settings.getInstance().getObjectForKey("push_token")));
        assertEquals(token, GameAnalytics.getDeviceInfo(GameAnalytics.DEVICE_INFO_TOKEN));
        awaitLog(server, "k", "tk", token);
    }

    @Test
    public void gcmMessageBecomesANotificationThatOpensTheGame() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Notification notification = receive(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("cid", "6301").putExtra("content", "New stage open!").putExtra("pexe", "Y").putExtra("psq", "5"));
        assertEquals("New stage open!", shadowOf(notification).getContentText());
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("6301", opened.getStringExtra("cid"));
        assertEquals("Y", opened.getStringExtra("pexe"));
        assertEquals("5", opened.getStringExtra("psq"));

        // an app's own push intent replaces the launch intent
        GameAnalytics.setPushIntent(new Intent("com.pridalio.game.OPEN_EVENT"));
        notification = receive(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("cid", "6302").putExtra("content", "Event!"));
        assertEquals("com.pridalio.game.OPEN_EVENT", shadowOf(notification.contentIntent).getSavedIntent().getAction());

        // other message types post nothing
        int count = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
        receive(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("message_type", GoogleCloudMessaging.MESSAGE_TYPE_DELETED).putExtra("content", "deleted"));
        assertEquals(count, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }
}
