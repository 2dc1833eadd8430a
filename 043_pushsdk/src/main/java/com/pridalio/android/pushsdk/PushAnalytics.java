package com.pridalio.android.pushsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.TimeUnit;

/**
 * Static facade. Every call forwards to PushAnalyticsImpl, and this class keeps no state of its own.
 */
public class PushAnalytics {

    /**
     * Older name for PushAnalyticsImpl.initialize.
     */
    @Deprecated
    public static boolean initialize(@NonNull Context context,
                                     @NonNull String collectorUrl,
                                     @NonNull String appKey) {
        return PushAnalyticsImpl.initialize(context, collectorUrl, appKey);
    }

    /**
     * Older name for PushAnalyticsImpl.isInitialized.
     */
    @Deprecated
    public static boolean isInitialize(Context context) {
        return PushAnalyticsImpl.isInitialized(context);
    }

    public static void setSendTimeout(TimeUnit timeunit, long timeout) {
        PushAnalyticsImpl.setTimeout(timeunit, timeout);
    }

    public static void onReceived(@NonNull Context context,
                                  @NonNull Bundle pushMessage) {
        PushAnalyticsImpl.onReceived(context, pushMessage);
    }

    /**
     * Returns the Intent from PushAnalyticsImpl with receipt extras from pushMessage attached. Launch
     * that Intent, not the one passed in.
     */
    public static Intent newIntentForOpenedEvent(@NonNull Intent intent, @NonNull Bundle pushMessage) {
        return PushAnalyticsImpl.attachReceiptExtras(intent, pushMessage);
    }

    public static Intent newIntentForOpenedEvent(@NonNull Context context, @NonNull Class<? extends Activity> toOpenActivity, @NonNull Bundle pushMessage) {
        return PushAnalyticsImpl.newIntentWithReceipt(context, toOpenActivity, pushMessage);
    }

    public static void onOpened(@NonNull Context context, @Nullable Intent intent) {
        PushAnalyticsImpl.onOpened(context, intent);
    }
}
