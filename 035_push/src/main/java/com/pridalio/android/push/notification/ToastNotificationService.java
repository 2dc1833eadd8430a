/*
 * Handles taps on SDK notifications on IntentService's worker thread. It reads the push message
 * from the intent extras, sends an OPENED analytics event when allowed and valid, and notifies the
 * click listener. If the message names a click action that opens, handling ends there; otherwise
 * the original content PendingIntent stored in the extras, if any, is sent.
 */
package com.pridalio.android.push.notification;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.analytics.AnalyticsEvent;
import com.pridalio.android.push.analytics.ToastPushAnalytics;
import com.pridalio.android.push.listener.PushListenerManager;
import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.notification.util.NotificationUtils;
import com.pridalio.android.util.TextUtil;

/**
 * 노티피케이션이 클릭되거나 사용자가 노티피케이션과 상호작용하였을 때 실행되는 서비스
 *
 */

public class ToastNotificationService extends IntentService {
    private static final String TAG = ToastNotificationService.class.getSimpleName();
    /**
     * Extra keys under which the message and the original content intent are read back from the
     * service intent.
     */
    public static final String PUSH_MESSAGE_KEY = "com.pridalio.android.push.notification.message";
    public static final String CONTENT_INTENT_KEY = "com.pridalio.android.push.notification.contentIntent";

    public ToastNotificationService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Without extras there is neither message nor content intent to act on, so the tap is
        // dropped with a log.
        if (intent == null || intent.getExtras() == null) {
            PushLog.e(TAG, "Failed to handle notification intent: intent or bundle is null");
            return;
        }

        Context context = getApplicationContext();

        Bundle bundle = intent.getExtras();
        Parcelable pushMessage = bundle.getParcelable(PUSH_MESSAGE_KEY);

        // A missing or foreign parcelable skips analytics, listener and click action, but the
        // content intent below is still tried.
        if (pushMessage instanceof ToastPushMessage) {
            ToastPushMessage msg = (ToastPushMessage) pushMessage;

            if (msg.isAnalyticsEnabled()) {
                AnalyticsEvent event = ToastPushAnalytics.getAnalyticsEvent(
                        context,
                        "OPENED",
                        msg);
                if (event.isValid()) {
                    ToastPushAnalytics.sendEvent(context, event);
                }
            }

            PushListenerManager.getInstance().onClickNotification(msg);

            // action이 URL Scheme일 경우 사용자가 정의한 URL Scheme으로 이동한다.
            if (!TextUtil.isEmpty(msg.getClickAction())) {
                // A successful open returns early so the app's content intent does not also
                // launch; a failed open is logged and falls through to it.
                boolean isSuccess = NotificationUtils.openURL(context, msg.getClickAction());
                if (isSuccess) {
                    return;
                } else {
                    PushLog.e(TAG, "Failed to open url: " + msg.getClickAction());
                }
            }
        }

        Parcelable parcelable = bundle.getParcelable(CONTENT_INTENT_KEY);
        if (parcelable instanceof PendingIntent) {
            PendingIntent originalIntent = (PendingIntent) parcelable;

            try {
                // A canceled PendingIntent is only logged; the service then finishes normally.
                originalIntent.send();
            } catch (PendingIntent.CanceledException e) {
                PushLog.e(TAG, "Failed to send pending intent for notification", e);
            }
        }
    }
}
