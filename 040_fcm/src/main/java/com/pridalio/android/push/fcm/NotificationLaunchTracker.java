/*
 * Detects that an activity was started from a notification and reports it by reading a nested
 * bundle from the launch intent's extras. Only onActivityCreated does work: it passes the bundle
 * to handleLaunchBundle, which sends an OPENED analytics event and then calls the listener
 * manager. A nested action bundle sends the tap as a PushAction to onReceiveAction; without one,
 * the tap goes to onClickNotification as a plain click.
 */
package com.pridalio.android.push.fcm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationManagerCompat;

import com.pridalio.android.application.ActivityLifecycleTracker;
import com.pridalio.android.push.analytics.AnalyticsEvent;
import com.pridalio.android.push.analytics.ToastPushAnalytics;
import com.pridalio.android.push.listener.PushAction;
import com.pridalio.android.push.listener.PushListenerManager;
import com.pridalio.android.push.message.ToastPushMessage;

/**
 * <p>알림 메시지로 앱이 실행되었음을 감지하고 분석 데이터를 전송할 수 있는 객체</p>
 * <p>알림 클릭시 Intent에 담긴 데이터를 이용해 {@link ToastPushAnalytics}를 사용해 분석 데이터를 전송한다</p>
 * <p>액션/클릭시 푸시 리스너를 호출한다</p>
 */
@RequiresApi(api = Build.VERSION_CODES.S)
public class NotificationLaunchTracker implements ActivityLifecycleTracker.ActivityLifecycleCallbacks {

    /**
     * Used as the log tag for every message written here.
     */
    public static final String TAG = NotificationLaunchTracker.class.getSimpleName();

    @Override
    public void onActivityCreated(@NonNull Activity activity) {
        Intent intent = activity.getIntent();
        // Without extras the intent cannot hold notification data, so the activity is ignored.
        if (intent == null || intent.getExtras() == null) {
            return;
        }

        // Null for any activity not launched through a notification, which ends handling here.
        Bundle analyticsOrActionDataBundle = intent.getExtras().getBundle("toast.push.analytics.data");
        if (analyticsOrActionDataBundle != null) {
            Log.d(TAG, "launched by notification : " + activity);
            handleLaunchBundle(activity.getApplicationContext(), analyticsOrActionDataBundle);
            // Removing the extra after handling means a later creation callback that sees this
            // same intent does not report the launch again.
            intent.removeExtra("toast.push.analytics.data");
        }
    }

    /**
     * Only creation is tracked; this and the remaining callbacks do nothing.
     */
    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }

    private void handleLaunchBundle(@NonNull Context context, @NonNull Bundle analyticsBundle) {
        // If the message is missing or has another type, neither analytics nor any listener is
        // called.
        Parcelable parcelable = analyticsBundle.getParcelable("toast.push.message");
        if (parcelable instanceof ToastPushMessage) {

            ToastPushMessage message = (ToastPushMessage) parcelable;
            // Analytics are sent before listeners are called, so both happen for every valid
            // message.
            sendOpenedAnalytics(context, message);
            handleActionOrClick(context, analyticsBundle, message);
        }
    }

    private void sendOpenedAnalytics(@NonNull Context context, @NonNull ToastPushMessage message) {
        // A message with analytics disabled skips reporting but still reaches the listeners below.
        if (message.isAnalyticsEnabled()) {
            Log.d(TAG, "analytics message : " + message);

            final AnalyticsEvent openedEvent = ToastPushAnalytics.getAnalyticsEvent(context, "OPENED", message);
            // An invalid event is dropped silently rather than sent.
            if (openedEvent.isValid()) {
                ToastPushAnalytics.sendEvent(context, openedEvent);
            }
        }
    }

    private void handleActionOrClick(@NonNull Context context, @NonNull Bundle notifyDataBundle, @NonNull ToastPushMessage message) {
        // The presence of this nested bundle is what separates an action-button tap from a plain
        // click.
        Bundle actionBundle = notifyDataBundle.getBundle("toast.push.action.data");
        if (actionBundle != null) {
            handleNotificationAction(context, actionBundle, message);
        } else {
            PushListenerManager.getInstance().onClickNotification(message);
        }
    }

    private void handleNotificationAction(@NonNull Context context, @NonNull Bundle actionBundle, @NonNull ToastPushMessage message) {
        // Bundle.getInt returns 0 when the key is absent, so notification id 0 would then be
        // cancelled.
        int notificationId = actionBundle.getInt("toast.push.action.notification.id");
        String notificationChannel = actionBundle.getString("toast.push.action.notification.channel");
        PushAction.ActionType type = PushAction.ActionType.from(actionBundle.getString("toast.push.action.type"));

        // 액션 전달 전에 알림을 제거한다
        NotificationManagerCompat.from(context).cancel(notificationId);

        final PushAction.Builder builder = PushAction.newBuilder(type)
                .setNotificationId(notificationId)
                .setNotificationChannel(notificationChannel)
                .setMessage(message);

        // The built action carries id, channel and message to the shared listener manager.
        PushListenerManager.getInstance().onReceiveAction(builder.build());
    }
}
