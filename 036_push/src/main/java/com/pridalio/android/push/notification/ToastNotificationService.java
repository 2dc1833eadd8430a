/*
 * Deprecated IntentService that handles the service intent fired by a notification click on the
 * older path. It reads the push message from the extras, sends an OPENED analytics event when
 * analytics is enabled, informs the click listener, and then tries to open the message's click
 * URL. When the URL opens it stops there. Otherwise it starts the wrapped content PendingIntent,
 * if one is present. IntentService runs each intent in turn on its worker thread.
 */
package com.pridalio.android.push.notification;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.analytics.AnalyticsEvent;
import com.pridalio.android.push.analytics.ToastPushAnalytics;
import com.pridalio.android.push.listener.PushListenerManager;
import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.notification.util.NotificationUtils;
import com.pridalio.android.util.TextUtil;

/**
 * The intent service for handling notification click event and starting a component.
 */
@Deprecated
public class ToastNotificationService extends IntentService {
    private static final String TAG = ToastNotificationService.class.getSimpleName();

    // Bundle key for push message
    public static final String PUSH_MESSAGE_KEY = "com.pridalio.android.push.notification.message";

    // Bundle key for content intent
    public static final String CONTENT_INTENT_KEY = "com.pridalio.android.push.notification.contentIntent";

    public ToastNotificationService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Without extras there is neither a message nor a content intent to act on.
        if (intent == null || intent.getExtras() == null) {
            PushLog.e(TAG, "Failed to handle notification intent: intent or bundle is null");
            return;
        }
        Context context = getApplicationContext();
        Bundle bundle = intent.getExtras();

        // If given push message has url, open it.
        Parcelable messageParcelable = bundle.getParcelable(PUSH_MESSAGE_KEY);
        // instanceof rejects both a missing value and a value of another type, so the analytics,
        // listener and URL steps are skipped in those cases.
        if (messageParcelable instanceof ToastPushMessage) {
            ToastPushMessage message = (ToastPushMessage) messageParcelable;
            if (message.isAnalyticsEnabled()) {
                AnalyticsEvent analyticsEvent = ToastPushAnalytics.getAnalyticsEvent(context, "OPENED", message);
                // The event is sent only when getAnalyticsEvent reports it valid.
                if (analyticsEvent.isValid()) {
                    ToastPushAnalytics.sendEvent(context, analyticsEvent);
                }
            }
            // The click listener runs before any URL is opened, so it is notified even when
            // opening fails.
            PushListenerManager.getInstance().onClickNotification(message);
            if (!TextUtil.isEmpty(message.getClickAction())) {
                // A URL that opens ends handling, so the content intent is not started. A URL that
                // fails to open is logged, and handling falls through to the content intent.
                if (NotificationUtils.openURL(context, message.getClickAction())) {
                    return;
                }
                PushLog.e(TAG, "Failed to open url: " + message.getClickAction());
            }
        }

        // If given bundle has pending intent of notification, start it.
        Parcelable contentIntentParcelable = bundle.getParcelable(CONTENT_INTENT_KEY);
        // No content intent is stored when the extender was given a null launch intent, so nothing
        // further is started.
        if (contentIntentParcelable instanceof PendingIntent) {
            PendingIntent pendingIntent = (PendingIntent) contentIntentParcelable;
            try {
                // send throws CanceledException when the PendingIntent has been cancelled, which
                // is only logged.
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                PushLog.e(TAG, "Failed to send pending intent for notification", e);
            }
        }
    }
}
