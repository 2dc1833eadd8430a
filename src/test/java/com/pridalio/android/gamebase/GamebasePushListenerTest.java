package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.pridalio.android.gamebase.push.fcm.PushFCMListener;
import com.pridalio.android.gamebase.push.tencent.PushTencentListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * Jobs: an FCM message, delivered to PushFCMListener (the app's MESSAGING_EVENT service), shows a
 * notification (id 1) only while the app is not in the foreground; an XG message, broadcast to
 * PushTencentListener, always shows one (id 2).
 */
@RunWith(RobolectricTestRunner.class)
public class GamebasePushListenerTest {
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.cancelAll();
        app.getApplicationInfo().processName = app.getPackageName();
    }

    private void appImportance(int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getApplicationInfo().processName;
        process.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    private static void deliverFcm(Intent message) {
        Robolectric.buildService(PushFCMListener.class, message).create().startCommand(0, 1).destroy();
    }

    private static String title(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static String text(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void fcmMessageIsShownInTheBackgroundOnly() {
        appImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "987654321")
                .putExtra("title", "Gold rush")
                .putExtra("body", "Double gold until midnight")
                .putExtra("sound", "bell.mp3")
                .putExtra("tap_push_title_color", "FF0000");
        deliverFcm(message);
        assertNull(shadowOf(notifications).getNotification(1));

        appImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
        deliverFcm(message);
        Notification shown = shadowOf(notifications).getNotification(1);
        assertNotNull(shown);
        assertEquals("Gold rush", title(shown));
        assertEquals("Double gold until midnight", text(shown));

        // Without a title the app's name is used, and "content" stands in for a missing body.
        deliverFcm(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("content", "New season"));
        Notification replaced = shadowOf(notifications).getNotification(1);
        assertEquals(app.getPackageManager().getApplicationLabel(app.getApplicationInfo()).toString(), title(replaced));
        assertEquals("New season", text(replaced));
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void fcmMessageWithAnUnreadableColorIsStillShown() {
        appImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
        deliverFcm(new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("title", "Gold rush")
                .putExtra("body", "Double gold until midnight")
                .putExtra("tap_push_title_color", "FF00000")
                .putExtra("tap_push_body_color", "00GG00"));
        Notification shown = shadowOf(notifications).getNotification(1);
        assertNotNull(shown);
        assertEquals("Gold rush", title(shown));
    }

    @Test
    public void xgMessageIsAlwaysShown() throws Exception {
        appImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        Intent message = new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE")
                .putExtra("title", "Guild war")
                .putExtra("content", "Starts in 10 minutes")
                .putExtra("custom_content", new JSONObject()
                        .put("tap_push_body_color", "00FF00").put("sound", "horn.ogg").toString());
        // As Android delivers it to the declared receiver (Robolectric's sendBroadcast would
        // also hand it to PushSdk's own XgListener, which the manifest declares as well).
        new PushTencentListener().onReceive(app, message);

        Notification shown = shadowOf(notifications).getNotification(2);
        assertNotNull(shown);
        assertEquals("Guild war", title(shown));
        assertEquals("Starts in 10 minutes", text(shown));
    }
}
