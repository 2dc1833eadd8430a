/*
 * Handles incoming FCM messages and turns their data payload into a local notification.
 * onMessageReceived passes a non-empty data map to onNotification. onNotification reads the text,
 * styling and sound values through getString, which stores defaults for missing keys back into
 * that same map. When the app is in the background or the screen is off, the values go into the
 * PushBuilder instance, which builds the notification posted under one fixed id.
 */
package com.pridalio.android.gamebase.push.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.messaging.RemoteMessage;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.push.PushBuilder;
import com.pridalio.android.gamebase.base.push.PushUtil;
import com.pridalio.android.pushsdk.PushSdk;

/**
 * FCM 메세지를 처리하기 위한 Listener
 *
 */
public class PushFCMListener extends PushSdk.FcmListener {
    private static final String TAG = PushFCMListener.class.getSimpleName();

    /**
     * Keys in the data payload that carry optional styling; getString stores each missing one in
     * the data as null.
     */
    private static final String KEY_TITLE_COLOR = "tap_push_title_color";        //title color parsing
    private static final String KEY_BODY_COLOR = "tap_push_body_color";           //body color parsing
    private static final String KEY_BG_COLOR = "tap_push_bg_color";               //background color parsing
    private static final String KEY_ICON_URL = "tap_push_icon_url";               //strip_icon parsing
    private static final String KEY_MINI_ICON_LABEL = "tap_push_mini_icon_label"; //mini icon label parsing
    private static final String KEY_MINI_ICON_NAME = "tap_push_mini_icon_name";   //mini icon name parsing
    private static final String KEY_BIG_PICTURE_URL = "tap_push_big_picture_url"; //picture url parsing
    private static final String KEY_NOTIFICATION_PRIORITY = "tap_push_notification_priority"; //notification priority

    /**
     * Every notification uses this id, so a new message replaces the one already shown instead of
     * adding a second.
     */
    private static final int NOTIFICATION_ID = 1;

    // Missing keys are stored in the data with the default value.
    private static String getString(String key, String d, java.util.Map<String, String> data) {
        // An absent key and an empty value both return the default, but only an absent key writes
        // it into the map; for example, title "" yields the app name and leaves the map unchanged,
        // while no title key also stores the app name under title.
        String value = data.get(key);
        if (value != null) {
            return TextUtils.isEmpty(value) ? d : value;
        }

        data.put(key, d);
        return d;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.d(TAG, "onMessageReceived()" + remoteMessage.toString());

        Logger.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Logger.d(TAG, "Message data payload: " + remoteMessage.getData());
            // Only a non-empty data payload leads to a notification; a notification payload on its
            // own is only logged below.
            onNotification(remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Logger.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }
    /**
     * The data map is changed along the way, since missing keys get their defaults stored in it.
     */
    protected void onNotification(java.util.Map<String, String> data) {
        Logger.d(TAG, "onNotification : data : " + data);

        String title = null;
        String titleColor = null;
        String bodyColor = null;
        String backGroundColor = null;
        String iconUrl = null;
        String smallIconLabel = null;
        String smallIconName = null;
        String bigPictureUrl = null;
        String notificationPriority = null;
        String message = null;
        String soundFileName = null;

        // fcm type
        Logger.i(TAG, "FCM_TYPE");

        // An empty or missing body falls back to the content key; for example, no body and content
        // "Hi" give message "Hi", and the map gains body -> "".
        message = getString("body", "", data);

        title = getString("title", PushUtil.getAppName(this), data);

        if (TextUtils.isEmpty(message)) {
            message = getString("content", "", data);
        }

        // title color parsing
        titleColor = getString(KEY_TITLE_COLOR, null, data);

        // body color parsing
        bodyColor = getString(KEY_BODY_COLOR, null, data);

        // background color parsing
        backGroundColor = getString(KEY_BG_COLOR, null, data);

        // strip_icon parsing
        iconUrl = getString(KEY_ICON_URL, null, data);

        // mini icon label parsing
        smallIconLabel = getString(KEY_MINI_ICON_LABEL, null, data);

        // mini icon name parsing
        smallIconName = getString(KEY_MINI_ICON_NAME, null, data);

        // picture url parsing
        bigPictureUrl = getString(KEY_BIG_PICTURE_URL, null, data);

        // notification priority
        notificationPriority = getString(KEY_NOTIFICATION_PRIORITY, null, data);

        try {
            // A missing sound key is first stored as "" by getString, and the finally block then
            // replaces it with "default" in both the local value and the map; an empty sound value
            // is handled the same way.
            soundFileName = getString("sound", "", data);
        } catch (Exception e) {
        } finally {
            // 값이 없을때 default 값을 설정해준다.
            if (TextUtils.isEmpty(soundFileName)) {
                soundFileName = "default";
                data.put("sound", soundFileName);
            }

            Logger.i(TAG, "sound File name : " + soundFileName);
        }

        // Show a notification only when the app is in the background or the screen is off
        if (!PushUtil.isForeground(this) || !PushUtil.isScreenOn(this)) {
            // This branch runs when the app is in the background or the screen is off; a
            // foreground app with the screen on gets no notification.
            Logger.d(TAG, "Set NotificationManager .");

            Bundle extras = new Bundle();
            extras.putString("title", title);
            extras.putString("message", message);
            extras.putInt("notificationId", NOTIFICATION_ID);
            extras.putBoolean("foreground", PushUtil.isForeground(this));

            NotificationManager notifMgr = (NotificationManager) this.getSystemService(this.NOTIFICATION_SERVICE);
            final Intent notificationIntent
                    = new Intent(this.getPackageManager().getLaunchIntentForPackage(this.getPackageName()));

            if (notificationIntent != null) {
                // NEW_TASK lets the launch intent start an activity from this non-activity
                // context, while SINGLE_TOP with CLEAR_TOP bring an existing instance of the
                // launch activity to the top rather than stacking a new one.
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                // The builder is cleared before any field is set, and the styling fields below are
                // assigned only when non-empty, so an absent key leaves the builder with whatever
                // value clearInputContent() left.
                PushBuilder util = PushBuilder.getInstance(this);

                // 샤용자 Input 값은 한곳에모아서, 처리한다.
                util.clearInputContent();
                util.setNotificationIntent(notificationIntent);
                util.mTitle = title;
                util.mMessage = message;

                // Sound File name
                try {
                    // 확장자 제거
                    soundFileName = soundFileName.substring(0, soundFileName.indexOf("."));
                } catch (Exception e) {

                }

                // The name is cut at its first dot, so "bell.mp3" becomes "bell" and "a.b.wav"
                // becomes "a"; with no dot, as in "default", indexOf returns -1, substring throws,
                // and the name is kept as it is.
                util.mSoundFilename = soundFileName;

                // title color set
                if (!TextUtils.isEmpty(titleColor)) {
                    util.mTitleColor = titleColor;
                }

                // body color set
                if (!TextUtils.isEmpty(bodyColor)) {
                    util.mMessageColor = bodyColor;
                }

                // background color set
                if (!TextUtils.isEmpty(backGroundColor)) {
                    util.mBackgoundColor = backGroundColor;
                }

                // strip_icon set
                if (!TextUtils.isEmpty(iconUrl)) {
                    util.mLargeIcon_url = iconUrl;
                }

                // smallIcon label set
                if (!TextUtils.isEmpty(smallIconLabel)) {
                    util.mSmall_icon_label = smallIconLabel;
                }

                // smallIcon set
                if (!TextUtils.isEmpty(smallIconName)) {
                    util.mSmall_icon_name = smallIconName;
                }

                // pictureUrl set
                if (!TextUtils.isEmpty(bigPictureUrl)) {
                    util.mBig_picture_url = bigPictureUrl;
                }

                // notificationPriority set
                if (!TextUtils.isEmpty(notificationPriority)) {
                    util.mNotificationPriority = notificationPriority;
                }

                // Cancelling the fixed id first removes any notification still shown from an
                // earlier message before the new one is built.
                notifMgr.cancel(NOTIFICATION_ID);
                Logger.d(TAG, "start Notification");

                Notification notification = util.build();
                Logger.d(TAG, "end  Notification");

                notifMgr.notify(NOTIFICATION_ID, notification);
            }
        }
    }
}
