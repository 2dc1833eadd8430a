/*
 * Turns a Tencent XG text message into a local Android notification. onTextMessage forwards to
 * onNotification, which reads the title and content and then pulls styling keys and a sound name
 * from the message's custom-content JSON through getValueFromJson, recording each value in a data
 * map. The values are copied into a PushBuilder, which builds the notification. The notification
 * is posted under one fixed id after any earlier notification with that id is cancelled, so a new
 * message replaces the previous one. Nothing is posted when the package has no launch intent.
 */
package com.pridalio.android.gamebase.push.tencent;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tencent.android.tpush.XGPushTextMessage;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.push.PushBuilder;
import com.pridalio.android.gamebase.base.push.PushUtil;
import com.pridalio.android.pushsdk.PushSdk;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushTencentListener extends PushSdk.XgListener {

    private static final String TAG = PushTencentListener.class.getSimpleName();

    private static final String KEY_TITLE_COLOR              = "tap_push_title_color";
    private static final String KEY_BODY_COLOR               = "tap_push_body_color";
    private static final String KEY_BG_COLOR                 = "tap_push_bg_color";
    private static final String KEY_ICON_URL                 = "tap_push_icon_url";
    private static final String KEY_MINI_ICON_LABEL          = "tap_push_mini_icon_label";
    private static final String KEY_MINI_ICON_NAME           = "tap_push_mini_icon_name";
    private static final String KEY_BIG_PICTURE_URL          = "tap_push_big_picture_url";
    private static final String KEY_NOTIFICATION_PRIORITY    = "tap_push_notification_priority";
    /**
     * Every notification uses this id, so at most one notification from this listener is visible
     * at a time.
     */
    private static final int    NOTIFICATION_ID              = 2;

    /**
     * Returns the key's string from customContent, or defaultVal when customContent is empty, the
     * JSON fails to parse, the key is absent or null, or its value is an empty string. For
     * example, {"tap_push_title_color":"#FF0000"} yields "#FF0000", and "" yields defaultVal.
     * Every path except empty customContent also stores the result in dataBundle, even when the
     * result is a null default.
     */
    private static String getValueFromJson(String key, String defaultVal, String customContent, Map<String, Object> dataBundle) {
        String val = defaultVal;
        if (TextUtils.isEmpty(customContent)) {
            return val;
        }

        try {
            JSONObject jsonObject = new JSONObject(customContent);
            // isNull is true both for a missing key and for an explicit JSON null.
            if (jsonObject.isNull(key) == false) {
                String getVal = jsonObject.getString(key);
                Logger.d(TAG, "get custom value:" + getVal);
                if (TextUtils.isEmpty(getVal) == false) {
                    val = getVal;
                }

                dataBundle.put(key, val);

                return val;
            }
        } catch (JSONException e) {
            Logger.w(TAG, e.getMessage());
        }

        dataBundle.put(key, val);

        return val;

    }

    public void onTextMessage(Context context, XGPushTextMessage message) {
        Logger.d(TAG, "onTextMessage()" + message.toString());

        onNotification(context, message);
    }

    protected void onNotification(@NonNull Context context,  XGPushTextMessage textMessage) {
        Logger.d(TAG, "onNotification : data : " + textMessage);

        String content              = null;
        String soundFileName        = null;

        String title                = null;
        String titleColor           = null;
        String bodyColor            = null;
        String backGroundColor      = null;
        String iconUrl              = null;
        String smallIconLabel       = null;
        String smallIconName        = null;
        String bigPictureUrl        = null;
        String notificationPriority = null;

        Map<String, Object> data         = new HashMap<String, Object>();

        Logger.i(TAG, "Tencent_TYPE");
        title = textMessage.getTitle();
        // A null or empty title falls back to the application name.
        if (TextUtils.isEmpty(title)) {
            title = PushUtil.getAppName(context);
        }

        data.put("title", title);

        content = textMessage.getContent();
        // The content is stored under both "body" and "content" keys.
        data.put("body", content);
        data.put("content", content);

        String customContent = textMessage.getCustomContent();

        Logger.i(TAG, "XGPushTextMessage.getCustomContent() : " + customContent);

        // Each call parses customContent again, so invalid JSON logs one warning per key, and each
        // key gets its default.
        titleColor        = getValueFromJson(KEY_TITLE_COLOR, null, customContent, data);
        bodyColor         = getValueFromJson(KEY_BODY_COLOR, null, customContent, data);
        backGroundColor   = getValueFromJson(KEY_BG_COLOR, null, customContent, data);
        iconUrl           = getValueFromJson(KEY_ICON_URL, null, customContent, data);
        smallIconLabel    = getValueFromJson(KEY_MINI_ICON_LABEL, null, customContent, data);
        smallIconName     = getValueFromJson(KEY_MINI_ICON_NAME, null, customContent, data);
        bigPictureUrl     = getValueFromJson(KEY_BIG_PICTURE_URL, null, customContent, data);
        notificationPriority = getValueFromJson(KEY_NOTIFICATION_PRIORITY, null, customContent, data);

        try {
            // The default is "", so a missing, empty or unparsable sound value is replaced by
            // "default" in the finally block.
            soundFileName = getValueFromJson("sound", "", customContent, data);
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
        } finally {
            if (TextUtils.isEmpty(soundFileName)) {
                soundFileName = "default";
                data.put("sound", soundFileName);
            }

            Logger.i(TAG, "sound File name : " + soundFileName);
        }



        Logger.d(TAG, "Set NotificationManager .");

        Bundle bundle = new Bundle();

        bundle.putString("title", title);
        bundle.putString("message", content);

        bundle.putInt("notificationId", NOTIFICATION_ID);
        bundle.putBoolean("foreground", PushUtil.isForeground(context));

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // When the package has no launchable activity, this is null and the whole notification
        // step is skipped.
        Intent notificationIntent = launchIntent != null ? new Intent(launchIntent) : null;

        if (notificationIntent != null) {
            // NEW_TASK is needed to start an activity from a non-activity context; SINGLE_TOP and
            // CLEAR_TOP bring an existing instance to the front instead of stacking a new one.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            PushBuilder notificationUtil = PushBuilder.getInstance(context);
            // The builder comes from getInstance, so it is reset here before this message's values
            // are written into it.
            notificationUtil.clearInputContent();
            notificationUtil.setNotificationIntent(notificationIntent);

            notificationUtil.mTitle     = title;
            notificationUtil.mMessage   = content;

            try {
                // Strips the extension, e.g. "ding.mp3" becomes "ding"; without a dot, indexOf
                // gives -1, substring throws, and the name stays as it is, such as "default".
                int index = soundFileName.indexOf(".");
                soundFileName = soundFileName.substring(0, index);
            } catch (Exception e) {
                // Not change file name
            }

            notificationUtil.mSoundFilename = soundFileName;
            // Each style field is set only when a non-empty value was found; otherwise the builder
            // keeps whatever value it has after clearInputContent.
            if (!TextUtils.isEmpty(titleColor)) {  notificationUtil.mTitleColor = titleColor; }
            if (!TextUtils.isEmpty(bodyColor))  {  notificationUtil.mMessageColor = bodyColor; }
            if (!TextUtils.isEmpty(backGroundColor)) {  notificationUtil.mBackgoundColor =  backGroundColor ;}
            if (!TextUtils.isEmpty(iconUrl)) {  notificationUtil.mLargeIcon_url = iconUrl; }
            if (!TextUtils.isEmpty(smallIconLabel)) { notificationUtil.mSmall_icon_label = smallIconLabel; }
            if (!TextUtils.isEmpty(smallIconName))  { notificationUtil.mSmall_icon_name = smallIconName; }
            if (!TextUtils.isEmpty(bigPictureUrl))  { notificationUtil.mBig_picture_url = bigPictureUrl; }
            if (!TextUtils.isEmpty(notificationPriority)) {notificationUtil.mNotificationPriority = notificationPriority; }

            // Cancelling first removes the earlier notification with the same id before the new
            // one is built and posted.
            mNotificationManager.cancel(NOTIFICATION_ID);
            Logger.d(TAG, "start Notification");
            Notification notification = notificationUtil.build();
            Logger.d(TAG, "end  Notification");

            mNotificationManager.notify(NOTIFICATION_ID, notification);
        }
    }
}
