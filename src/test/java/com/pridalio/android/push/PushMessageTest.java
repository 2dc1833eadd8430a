package com.pridalio.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.push.fcm.FirebaseMessageReceiver;
import com.pridalio.android.push.listener.PushAction;
import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.message.ToastRemoteMessage;
import com.pridalio.android.push.notification.ToastNotification;
import com.pridalio.android.push.notification.ToastNotificationOptions;
import com.pridalio.android.push.tencent.TencentMessageReceiver;
import com.pridalio.stubs.push.PushServerStub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A message arriving at the FCM service / the Tencent receiver is shown as a
 * notification; its actions and its click reach the listeners; the receipts go to the collector.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private static final String APP_KEY = PushTestState.APP_KEY;

    private Application app;
    private PushServerStub server;
    private NotificationManager notificationManager;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = PushTestState.setUp(app);
        ToastPush.initialize(ToastPushConfiguration.newBuilder(app, APP_KEY)
                .setServiceZone(ServiceZone.ALPHA).build());
        ToastNotification.setDefaultOptions(app, new ToastNotificationOptions.Builder()
                .setSmallIcon(android.R.drawable.ic_dialog_info).build());
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() throws Exception {
        PushTestState.reset();
    }

    static String richMessage() throws Exception {
        return new JSONObject()
                .put("largeIcon", new JSONObject().put("source", "https://push-images.example/96x96/ff0000.png"))
                .put("media", new JSONObject().put("mediaType", "IMAGE").put("expandable", true)
                        .put("source", "https://push-images.example/320x160/00ff00.png"))
                .put("buttons", new JSONArray()
                        .put(new JSONObject().put("buttonType", "OPEN_APP").put("name", "Open"))
                        .put(new JSONObject().put("buttonType", "OPEN_URL").put("name", "Site")
                                .put("link", "https://www.pridalio.example/event"))
                        .put(new JSONObject().put("buttonType", "REPLY").put("name", "Reply").put("hint", "Say"))
                        .put(new JSONObject().put("buttonType", "DISMISS").put("name", "Later")))
                .put("group", new JSONObject().put("key", "news").put("description", "News of the day"))
                .toString();
    }

    /** Starts the FCM service with a message, as Android does for com.google.firebase.MESSAGING_EVENT. */
    static void deliverFcm(String title, String body, String richMessage, String receiptId) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        intent.putExtra("from", "1234567890");
        intent.putExtra("title", title);
        intent.putExtra("body", body);
        if (richMessage != null) {
            intent.putExtra("richMessage", richMessage);
        }
        intent.putExtra("messageDeliveryReceipt", "true");
        intent.putExtra("messageDeliveryReceiptData", "{\"messageId\":\"" + receiptId + "\"}");
        Robolectric.buildService(FirebaseMessageReceiver.class, intent).create().startCommand(0, 1);
    }

    private Notification awaitNotification(final String title) throws Exception {
        final AtomicReference<Notification> found = new AtomicReference<>();
        PushTestState.await(() -> {
            for (Notification notification : shadowOf(notificationManager).getAllNotifications()) {
                if (title.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                    found.set(notification);
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    private Notification.Action action(Notification notification, String title) {
        for (Notification.Action action : notification.actions) {
            if (title.equals(String.valueOf(action.title))) {
                return action;
            }
        }
        throw new AssertionError("no action " + title);
    }

    @Test
    public void fcmMessageIsShownAsRichNotification() throws Exception {
        final List<Object[]> received = new ArrayList<>();
        ToastPush.setOnReceiveMessageListener((message, foreground) -> received.add(new Object[]{message, foreground}));

        deliverFcm("Sale", "Everything <b>half</b> price", richMessage(), "m-1");

        Notification notification = awaitNotification("Sale");
        assertEquals("Everything <b>half</b> price", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        String channelId = notification.getChannelId();
        assertTrue(channelId, channelId.startsWith("TOAST-"));
        assertNotNull(notificationManager.getNotificationChannel(channelId));
        assertNotNull(notification.getLargeIcon());
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        assertEquals(4, notification.actions.length);
        assertEquals(1, action(notification, "Reply").getRemoteInputs().length);
        assertEquals("news", notification.getGroup());
        PushTestState.await(() -> shadowOf(notificationManager).getAllNotifications().size() == 2);
        boolean summary = false;
        for (Notification posted : shadowOf(notificationManager).getAllNotifications()) {
            summary |= (posted.flags & Notification.FLAG_GROUP_SUMMARY) != 0 && "news".equals(posted.getGroup());
        }
        assertTrue(summary);

        PushTestState.await(() -> received.size() == 1);
        ToastPushMessage message = (ToastPushMessage) received.get(0)[0];
        assertEquals("FCM", message.getPushType());
        assertEquals("Sale", message.getTitle());
        assertFalse((Boolean) received.get(0)[1]);
        // the RECEIVED receipt reaches the collector
        PushTestState.await(() -> PushTestState.receipts(server, "m-1").size() == 1);
        JSONObject receipt = PushTestState.receipts(server, "m-1").get(0);
        assertEquals("RECEIVED", receipt.getString("event"));
        assertEquals("m-1", receipt.getJSONObject("messageDeliveryReceiptData").getString("messageId"));
    }

    @Test
    public void tencentMessageIsShownAsNotification() throws Exception {
        Intent intent = new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE");
        intent.setClass(app, TencentMessageReceiver.class);
        intent.putExtra("title", "XG news");
        intent.putExtra("content", "From <i>Tencent</i>");
        intent.putExtra("custom_content", new JSONObject()
                .put("style", new JSONObject().put("useHtmlStyle", true))
                .put("messageDeliveryReceipt", "true")
                .put("messageDeliveryReceiptData", "{\"messageId\":\"x-1\"}").toString());
        new TencentMessageReceiver().onReceive(app, intent);

        Notification notification = awaitNotification("XG news");
        assertEquals("From Tencent", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // no receipt: analytics are for FCM only
        Thread.sleep(200);
        assertTrue(PushTestState.receipts(server, "x-1").isEmpty());
    }

    @Test
    public void notificationActionsReachTheActionListener() throws Exception {
        final List<PushAction> actions = new ArrayList<>();
        ToastNotification.setOnActionListener(actions::add);
        deliverFcm("Actions", "Pick one", richMessage(), "m-2");
        Notification notification = awaitNotification("Actions");

        // open app
        action(notification, "Open").actionIntent.send();
        ShadowLooper.idleMainLooper();
        PushTestState.await(() -> actions.size() == 1);
        assertEquals(PushAction.ActionType.OPEN_APP, actions.get(0).getActionType());
        assertEquals("Actions", actions.get(0).getMessage().getTitle());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
                started.getComponent());
        PushTestState.await(() -> shadowOf(notificationManager).getNotification(actions.get(0).getNotificationId()) == null);

        // open url: a browser resolves it
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        IntentFilter https = new IntentFilter(Intent.ACTION_VIEW);
        https.addCategory(Intent.CATEGORY_DEFAULT);
        https.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, https);
        action(notification, "Site").actionIntent.send();
        ShadowLooper.idleMainLooper();
        PushTestState.await(() -> actions.size() == 2);
        assertEquals(PushAction.ActionType.OPEN_URL, actions.get(1).getActionType());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.pridalio.example/event", opened.getDataString());

        // reply with text
        Notification.Action reply = action(notification, "Reply");
        Intent fillIn = new Intent();
        Bundle results = new Bundle();
        results.putCharSequence(reply.getRemoteInputs()[0].getResultKey(), "see you");
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), fillIn, results);
        reply.actionIntent.send(app, 0, fillIn);
        ShadowLooper.idleMainLooper();
        PushTestState.await(() -> actions.size() == 3);
        assertEquals(PushAction.ActionType.REPLY, actions.get(2).getActionType());
        assertEquals("see you", String.valueOf(actions.get(2).getUserText()));
        // dismiss
        action(notification, "Later").actionIntent.send();
        ShadowLooper.idleMainLooper();
        PushTestState.await(() -> actions.size() == 4);
        assertEquals(PushAction.ActionType.DISMISS, actions.get(3).getActionType());
        // the RECEIVED receipt, then an OPENED one for each action but the dismissal
        PushTestState.await(() -> PushTestState.receipts(server, "m-2").size() == 4);
        Thread.sleep(100);
        assertEquals(4, PushTestState.receipts(server, "m-2").size());
    }

    @Test
    public void notificationClickLaunchIsTrackedAndCallsTheClickListener() throws Exception {
        final List<ToastPushMessage> clicked = new ArrayList<>();
        ToastNotification.setOnClickListener(clicked::add);
        deliverFcm("Click me", "Body", null, "m-3");
        Notification notification = awaitNotification("Click me");

        // From API 31 the content intent starts the launch activity itself, with the message.
        Intent launch = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
                launch.getComponent());
        Activity activity = Robolectric.buildActivity(Activity.class, launch).create().get();

        PushTestState.await(() -> clicked.size() == 1);
        assertEquals("Click me", clicked.get(0).getTitle());
        assertFalse(activity.getIntent().hasExtra("toast.push.analytics.data"));
        PushTestState.await(() -> PushTestState.receipts(server, "m-3").size() == 2);
        assertEquals("OPENED", PushTestState.receipts(server, "m-3").get(1).getString("event"));
    }

    @Test
    public void inTheForegroundMessagesAreShownOnlyWhenTheOptionsSaySo() throws Exception {
        final List<Boolean> foreground = new ArrayList<>();
        ToastPush.setOnReceiveMessageListener((message, isForeground) -> foreground.add(isForeground));
        Robolectric.buildActivity(Activity.class).setup();

        deliverFcm("Quiet", "Body", null, "m-5");
        PushTestState.await(() -> foreground.size() == 1);
        assertTrue(foreground.get(0));
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());

        ToastNotification.setDefaultOptions(app, ToastNotification.getDefaultOptions(app).buildUpon()
                .enableForeground(true).build());
        deliverFcm("Loud", "Body", null, "m-6");
        awaitNotification("Loud");
    }

    /** The app's receiver, as an app declares it for com.pridalio.android.push.MESSAGE_EVENT. */
    public static class AppReceiver extends ToastPushMessageReceiver {
        static ToastRemoteMessage last;

        @Override
        public void onMessageReceived(Context context, ToastRemoteMessage message) {
            last = message;
            Intent launch = new Intent(context, Activity.class);
            notify(context, message, getContentIntent(context, message, launch));
        }
    }

    @Test
    public void appReceiverGetsTheMessageBroadcastAndNotifies() throws Exception {
        Intent event = new Intent("com.pridalio.android.push.MESSAGE_EVENT").setPackage(app.getPackageName());
        ResolveInfo receiver = new ResolveInfo();
        receiver.activityInfo = new ActivityInfo();
        receiver.activityInfo.packageName = app.getPackageName();
        receiver.activityInfo.name = AppReceiver.class.getName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(event, receiver);

        deliverFcm("To the app", "Body", null, "m-4");

        Intent broadcast = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (sent.getComponent() != null && sent.getComponent().getClassName().equals(AppReceiver.class.getName())) {
                broadcast = sent;
            }
        }
        assertNotNull(broadcast);
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
        new AppReceiver().onReceive(app, broadcast);
        assertEquals("1234567890", AppReceiver.last.getSenderId());
        assertEquals(ToastNotification.DEFAULT_CHANNEL_ID, AppReceiver.last.getChannelId());
        Notification notification = awaitNotification("To the app");
        assertEquals(PendingIntent.class, notification.contentIntent.getClass());
    }
}
