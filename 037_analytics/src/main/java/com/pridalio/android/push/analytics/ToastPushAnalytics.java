/*
 * Static entry point for push analytics. getAnalyticsEvent builds an event from a push message and
 * stored settings, and sendEvent drops invalid events and queues the rest on the shared
 * AnalyticsQueue.
 */
package com.pridalio.android.push.analytics;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.analytics.delivery.AnalyticsQueue;
import com.pridalio.android.push.message.ToastPushMessage;

import java.io.IOException;

public class ToastPushAnalytics {

    private static final String TAG = ToastPushAnalytics.class.getSimpleName();


    private ToastPushAnalytics() {
    }


    /**
     * Only forces creation of the singleton queue, which registers its network listener and may
     * start sending. An IOException is logged, not thrown.
     */
    public static void initialize(@NonNull Context context) {
        try {
            AnalyticsQueue.getInstance(context);
        } catch (IOException e) {
            PushLog.e(TAG, "Failed to create transfer", e);
        }
    }


    public static void sendEvent(@NonNull Context context, @NonNull AnalyticsEvent event) {
        if (!event.isValid()) {
            return;
        }

        try {
            AnalyticsQueue.getInstance(context).enqueue(event);
        } catch (IOException e) {
            PushLog.e(TAG, "Failed to create transfer", e);
        }
    }


    @NonNull
    public static AnalyticsEvent getAnalyticsEvent(
            @NonNull Context context,
            @NonNull @EventType String eventType,
            @NonNull ToastPushMessage message
    ) {
        return new AnalyticsEvent
                .Builder(context, eventType)
                .setPushMessage(message)
                .build();
    }

}
