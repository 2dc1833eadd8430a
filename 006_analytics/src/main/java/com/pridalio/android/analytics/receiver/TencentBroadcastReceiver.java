/*
 * Receives text push messages through PushSdk.XgListener and shows each one as a system
 * notification, building it on a separate thread. Context and message pass to that thread through
 * instance fields. The handler reads optional display and tracking fields from the message's
 * custom JSON. It stores them as extras on the launch intent, or on GameAnalytics' push intent
 * when one is set. It then fills a PushBuilder and posts the notification under an ID taken from
 * the current time.
 */
package com.pridalio.android.analytics.receiver;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.tencent.android.tpush.XGPushTextMessage;
import com.pridalio.android.analytics.GameAnalytics;
import com.pridalio.android.analytics.common.utils.StringUtil;
import com.pridalio.android.analytics.common.utils.Tracer;
import com.pridalio.android.analytics.ui.ResourceUtil;
import com.pridalio.android.gamebase.base.push.PushBuilder;
import com.pridalio.android.pushsdk.PushSdk;

import org.json.JSONObject;

public class TencentBroadcastReceiver extends PushSdk.XgListener {

    final static String TAG = "TencentBroadcastReceiver";
    private Context mContext;
    private XGPushTextMessage mMessage;

    /**
     * Null messages are ignored, so no thread is started for them.
     */
    public void onTextMessage(Context context, XGPushTextMessage message) {
        Tracer.notice(TAG, "onTextMessage()");
        if (message != null) {
            mContext = context;
            mMessage = message;
            Tracer.notice(TAG, "XGPushTextMessage : " + message.toString());
            new TencentReceiverHandler().start();
        }
    }

    class TencentReceiverHandler extends Thread {
        @Override
        public void run() {
            onNotification(mContext, mMessage);
        }
    }

    @SuppressWarnings("deprecation")
    protected void onNotification(Context context, XGPushTextMessage message) {
        Tracer.notice(TAG, "onNotification called");

        // The millisecond clock is cut to int, so the ID can be negative. Messages arriving in
        // different milliseconds get different IDs and appear as separate notifications, not
        // replacing each other.
        int notificationId = (int) System.currentTimeMillis();
        // getLaunchIntentForPackage returns null when the app has no launcher activity. With no
        // override intent, no notification is posted.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

        if (GameAnalytics.getPushIntent() != null) {
            intent = GameAnalytics.getPushIntent();
        }

        String contentTitle = message.getTitle();
        String contentText = message.getContent();
        String customString = message.getCustomContent();

        String cid = "";
        String psq = "";
        String pexe = "";


        String uiTitleTextColor ="";
        String uiMessageTextColor ="";
        String uiBackgroundColor = "";
        String uiLargePictureUri =  "";
        String uiSmallIconLabel = "";
        String uiSmallIconUri = "";
        String uiBigPictureUri ="";

        // Any key missing from the custom JSON leaves its field empty. On a parse error the
        // exception is logged, fields read before the failure keep their values, and the
        // notification still uses the message title and content.
        try {
            if (StringUtil.isEmpty(customString) == false) {
                JSONObject customJson = new JSONObject(customString);
                if (customJson.has("cid")) {
                    cid = customJson.getString("cid");
                }

                if (customJson.has("psq")) {
                    psq = customJson.getString("psq");
                }

                if (customJson.has("pexe")) {
                    pexe = customJson.getString("pexe");
                }
                if (customJson.has("ta_title_color")){
                    uiTitleTextColor = customJson.getString("ta_title_color");
                }

                if (customJson.has("ta_body_color")){
                    uiMessageTextColor = customJson.getString("ta_body_color");
                }

                if (customJson.has("ta_bg_color")){
                    uiBackgroundColor = customJson.getString("ta_bg_color");
                }

                if (customJson.has("ta_icon_url")){
                    uiLargePictureUri = customJson.getString("ta_icon_url");
                }

                if (customJson.has("ta_mini_icon_label")){
                    uiSmallIconLabel = customJson.getString("ta_mini_icon_label");
                }

                if (customJson.has("ta_mini_icon_url")){
                    uiSmallIconUri = customJson.getString("ta_mini_icon_url");
                }

                if(customJson.has("ta_big_picture_url")){
                    uiBigPictureUri = customJson.getString("ta_big_picture_url");
                }
            }

        } catch (Exception e) {
            Tracer.error(TAG, e.getMessage());
        }

        // Initialises ResourceUtil with this context only if it has none yet.
        if (ResourceUtil.getContext() == null) {
            ResourceUtil.initialize(context);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (intent != null) {
            // These extras travel with the intent to whatever opens when the notification is
            // tapped. The notification ID is included as well.
            intent.putExtra("cid", cid);
            intent.putExtra("content", contentText);
            intent.putExtra("pexe", pexe);
            intent.putExtra("psq", psq);
            intent.putExtra(PushBuilder.KEY_NOTIFICATION_ID, notificationId);

            PushBuilder nu = PushBuilder.getInstance(context);
            // Clears the builder's earlier input first. Each field below is set only when its
            // value is non-empty, so an empty value leaves the field as the clear left it.
            nu.clearInputContent();
            nu.setNotificationIntent(intent);

            if(!StringUtil.isEmpty(contentText))
                nu.mMessage = contentText;

            if(!StringUtil.isEmpty(contentTitle))
                nu.mTitle = contentTitle;

            if(!StringUtil.isEmpty(uiTitleTextColor))
                nu.mTitleColor = uiTitleTextColor;

            if(!StringUtil.isEmpty(uiMessageTextColor))
                nu.mMessageColor = uiMessageTextColor;

            if(!StringUtil.isEmpty(uiBackgroundColor))
                nu.mBackgoundColor = uiBackgroundColor;

            if(!StringUtil.isEmpty(uiLargePictureUri))
                nu.mLargeIcon_url = uiLargePictureUri;

            if(!StringUtil.isEmpty(uiSmallIconLabel))
                nu.mSmall_icon_label = uiSmallIconLabel;

            if(!StringUtil.isEmpty(uiSmallIconUri))
                nu.mSmall_icon_name = uiSmallIconUri;

            if(!StringUtil.isEmpty(uiBigPictureUri))
                nu.mBig_picture_url = uiBigPictureUri;

            // Cancels any notification already holding this ID, then posts the new one under the
            // same ID.
            notificationManager.cancel(notificationId);
            notificationManager.notify(notificationId, nu.build());
        }
    }
}
