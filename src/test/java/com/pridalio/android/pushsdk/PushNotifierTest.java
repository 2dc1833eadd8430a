package com.pridalio.android.pushsdk;

import static com.pridalio.android.pushsdk.PushSdkTestSupport.app;
import static com.pridalio.android.pushsdk.PushSdkTestSupport.notifications;
import static com.pridalio.android.pushsdk.PushSdkTestSupport.registerGcm;
import static com.pridalio.android.pushsdk.PushSdkTestSupport.waitFor;
import static com.pridalio.android.pushsdk.PushSdkTestSupport.waitForNotification;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.RemoteInput;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.pridalio.android.pushsdk.richmessage.ImageLoader;
import com.pridalio.android.pushsdk.richmessage.ReplyListenerRegistry;
import com.pridalio.android.pushsdk.richmessage.SourceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A received message becomes a ToastPushMessage that PushNotifier shows; rich messages carry
 * images, a group and buttons, whose actions NotificationActionReceiver handles.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotifierTest {
    private static final String URL = "https://www.pridalio.com/event";
    private static final String RICH = "{"
            + "\"media\":{\"sourceType\":\"LOCAL\",\"source\":\"file:///android_asset/pushsdk_media.png\",\"mediaType\":\"IMAGE\",\"expandable\":true},"
            + "\"largeIcon\":{\"sourceType\":\"LOCAL\",\"source\":\"drawable/pushsdk_large_icon.png\"},"
            + "\"group\":{\"key\":\"news\",\"description\":\"Today's news\"},"
            + "\"buttons\":[{\"name\":\"Reply\",\"buttonType\":\"REPLY\",\"hint\":\"Your answer\"},"
            + "{\"name\":\"Open\",\"buttonType\":\"OPEN_APP\"},"
            + "{\"name\":\"Site\",\"buttonType\":\"OPEN_URL\",\"link\":\"" + URL + "\"},"
            + "{\"name\":\"Close\",\"buttonType\":\"DISMISS\"}]}";

    /** The app's reply listener, made by the SDK by reflection. */
    public static class RecordingReplyListener implements ReplyActionListener {
        static final List<ReplyActionResult> replies = new ArrayList<>();

        @Override
        public void onReceive(Context context, ReplyActionResult result) {
            replies.add(result);
        }
    }

    private static Notification receiveGcm(String title, String body, String richMessage) throws Exception {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", PushSdkTestSupport.SENDER_ID)
                .putExtra("title", title)
                .putExtra("body", body);
        if (richMessage != null) {
            intent.putExtra("richMessage", richMessage);
        }
        Robolectric.buildService(PushSdk.GcmListener.class, intent).create().startCommand(0, 1);
        return waitForNotification(title);
    }

    private static boolean shown(String title) {
        for (Notification n : notifications()) {
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void richMessageShowsImagesGroupAndButtonsWhoseActionsAreHandled() throws Exception {
        registerGcm("richKey", "user-n");

        Notification n = receiveGcm("Sale", "Everything <i>half</i> price", RICH);

        assertEquals("Everything half price", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("richKey", n.getChannelId());
        assertEquals(Notification.BigPictureStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
        assertNotNull("large icon", n.getLargeIcon());
        assertEquals("news", n.getGroup());
        boolean summary = false;
        for (Notification other : notifications()) {
            summary |= "news".equals(other.getGroup()) && (other.flags & Notification.FLAG_GROUP_SUMMARY) != 0;
        }
        assertTrue("group summary shown", summary);
        assertEquals(4, n.actions.length);
        assertEquals("Reply", n.actions[0].title.toString());

        // Reply: the typed text reaches the app's listener, whose class the SDK saved.
        PushSdk.setReplyActionListenerClass(app(), RecordingReplyListener.class);
        ReplyListenerRegistry.InstanceHolder.INSTANCE.listenerClass = null; // as after a process restart
        RecordingReplyListener.replies.clear();
        RemoteInput[] inputs = n.actions[0].getRemoteInputs();
        Bundle typed = new Bundle();
        typed.putCharSequence(inputs[0].getResultKey(), "See you there");
        Intent fillIn = new Intent();
        RemoteInput.addResultsToIntent(inputs, fillIn, typed);
        n.actions[0].actionIntent.send(app(), 0, fillIn);
        waitFor("reply", () -> !RecordingReplyListener.replies.isEmpty());
        assertEquals("See you there", RecordingReplyListener.replies.get(0).getUserInput().toString());
        assertEquals("richKey", RecordingReplyListener.replies.get(0).getNotificationChannel());
        assertEquals("Sale", RecordingReplyListener.replies.get(0).getExtras().get("title"));

        // Open app: the launcher activity is started and the notification goes.
        n.actions[1].actionIntent.send();
        waitFor("open app", () -> !shown("Sale"));
        Intent launched = shadowOf(app()).getNextStartedActivity();
        assertEquals(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()).getComponent(),
                launched.getComponent());

        // Open URL: a browser that can view it is started.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        IntentFilter viewsWeb = new IntentFilter(Intent.ACTION_VIEW);
        viewsWeb.addCategory(Intent.CATEGORY_DEFAULT);
        viewsWeb.addDataScheme("https");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(browser, viewsWeb);
        n.actions[2].actionIntent.send();
        waitFor("open url", () -> {
            Intent started = shadowOf(app()).peekNextStartedActivity();
            return started != null && Intent.ACTION_VIEW.equals(started.getAction());
        });
        assertEquals(URL, shadowOf(app()).getNextStartedActivity().getDataString());
    }

    @Test
    public void dismissButtonCancelsTheNotification() throws Exception {
        registerGcm("dismissKey", "user-d");
        Notification n = receiveGcm("Notice", "Read me",
                "{\"buttons\":[{\"name\":\"Close\",\"buttonType\":\"DISMISS\"},{\"name\":\"Bad\",\"buttonType\":\"open_url\"}]}");
        assertEquals("only buttons with a known type", 1, n.actions.length);
        assertNull("no group without a group key", n.getGroup());

        n.actions[0].actionIntent.send();

        waitFor("dismissed", () -> !shown("Notice"));
    }

    @Test
    public void buttonsThatAreNotAnArrayAreSkipped() throws Exception {
        registerGcm("badButtonsKey", "user-b");
        Notification n = receiveGcm("No buttons", "Still shown", "{\"buttons\":\"Close\"}");
        assertEquals("Still shown", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue("no actions", n.actions == null || n.actions.length == 0);
    }

    @Test
    public void fcmAndXgMessagesAreShownAsPlainNotifications() throws Exception {
        registerGcm("plainKey", "user-p");
        Intent fcm = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.notification.title", "From FCM")
                .putExtra("gcm.notification.body", "Hello");
        Robolectric.buildService(PushSdk.FcmListener.class, fcm).create().startCommand(0, 1);
        Notification n = waitForNotification("From FCM");
        assertEquals(Notification.BigTextStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));

        Intent xg = new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE")
                .setPackage(app().getPackageName())
                .putExtra("title", "From XG")
                .putExtra("content", "Ni hao")
                .putExtra("custom_content", "{\"key\":\"v\"}");
        app().sendBroadcast(xg);
        n = waitForNotification("From XG");
        assertEquals("Ni hao", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void eachNotificationOpensWithItsOwnReceipt() throws Exception {
        registerGcm("tapKey", "user-t");
        for (String[] message : new String[][] {{"Receipt A", "r-5"}, {"Receipt B", "r-6"}}) {
            Robolectric.buildService(PushSdk.GcmListener.class, new Intent("com.google.android.c2dm.intent.RECEIVE")
                    .putExtra("title", message[0]).putExtra("body", "tap me")
                    .putExtra("messageDeliveryReceipt", "true")
                    .putExtra("messageDeliveryReceiptData", "{\"messageId\":\"" + message[1] + "\"}"))
                    .create().startCommand(0, 1);
            waitForNotification(message[0]);
        }
        Intent opened = shadowOf(waitForNotification("Receipt A").contentIntent).getSavedIntent();
        assertEquals("{\"messageId\":\"r-5\"}", opened.getStringExtra("messageDeliveryReceiptData"));
    }

    @Test
    public void imageLoaderReadsLocalAssetsAndDrawablesAndGivesNullForMissingOnes() throws Exception {
        Bitmap asset = new ImageLoader(new ImageLoader.ImageLoaderInput(SourceType.LOCAL,
                "file:///android_asset/pushsdk_media.png")).load(app()).get();
        assertEquals(32, asset.getWidth());
        assertEquals(16, asset.getHeight());
        Bitmap drawable = new ImageLoader(new ImageLoader.ImageLoaderInput(SourceType.LOCAL,
                "pushsdk_large_icon")).load(app()).get();
        assertNotNull(drawable);
        assertNull(new ImageLoader(new ImageLoader.ImageLoaderInput(SourceType.LOCAL,
                "file:///android_asset/none.png")).load(app()).get());
        assertNull(new ImageLoader(new ImageLoader.ImageLoaderInput(SourceType.LOCAL,
                "no_such_drawable")).load(app()).get());
    }
}
