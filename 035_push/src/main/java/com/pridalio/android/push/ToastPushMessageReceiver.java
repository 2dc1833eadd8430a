package com.pridalio.android.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.application.ActivityLifecycleTracker;
import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.message.ToastRemoteMessage;
import com.pridalio.android.push.notification.ToastNotification;

/**
 * Toast 푸시 서버로부터 전달된 메시지를 수신하기 위한 추상 클래스 타입의 {@link BroadcastReceiver}.
 *
 * <p>
 *     SDK에서 {@link com.pridalio.android.push.message.ToastPushMessage}를 받으면 broadcast를 전송하는데,
 *     클라이언트 애플리케이션로 메시지가 들어오면 자동으로 수신되어 {@link ToastPushMessageReceiver#onMessageReceived(Context, ToastRemoteMessage) onMessageReceived()} 콜백이 호출된다.
 * </p>
 *
 * <p>
 *     클라이언트 애플리케이션이 푸시 메시지를 수신하려면 반드시 {@link ToastPushMessageReceiver}을 사용하도록 한다.
 *     함께 정의된 함수를 통해 클라이언트가 직접 Notification 제어를 할 수 있다.
 * </p>
 *
 */
public abstract class ToastPushMessageReceiver extends BroadcastReceiver {
    /**
     * {@link ToastPushMessageReceiver}가 푸시 메시지를 수신했을 때 호출된다.
     *
     * @param context the context
     * @param message Toast 푸시 서버에서 전달된 메시지
     */
    public abstract void onMessageReceived(@NonNull Context context, @NonNull ToastRemoteMessage message);

    /**
     * Final so the intent-to-message conversion cannot be bypassed. The channel is always
     * DEFAULT_CHANNEL_ID, and sender is null when post had none.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        ToastPushMessage pushMessage = (ToastPushMessage) intent.getParcelableExtra(ToastPushMessageHandler.EXTRA_MESSAGE);
        String sender = intent.getStringExtra(ToastPushMessageHandler.EXTRA_SENDER);
        ToastRemoteMessage remoteMessage = new ToastRemoteMessage(ToastNotification.DEFAULT_CHANNEL_ID, pushMessage, sender);
        onMessageReceived(context, remoteMessage);
    }

    /**
     * Reads the tracker at call time, which may differ from the state when the message was posted.
     */
    public final boolean isAppForeground() {
        return ActivityLifecycleTracker.isForeground();
    }

    /**
     * Uses the message's channel and the application's default content intent.
     */
    public final void notify(@NonNull Context context, @NonNull ToastRemoteMessage message) {
        ToastNotification.notify(context, message.getChannelId(), message.getMessage());
    }

    public final void notify(@NonNull Context context, @NonNull ToastRemoteMessage message, @Nullable PendingIntent contentIntent) {
        ToastNotification.notify(context, message.getChannelId(), message.getMessage(), contentIntent);
    }

    /**
     * Posts the caller's Notification under the caller's id as given.
     */
    public final void notify(@NonNull Context context, int id, @NonNull Notification notification) {
        ToastNotification.notify(context, id, notification);
    }

    /**
     * Wraps contentIntent so a tap first runs ToastNotificationService, which records OPENED and
     * calls the click listener before sending contentIntent.
     */
    @NonNull
    public final PendingIntent getNotificationServiceIntent(@NonNull Context context, @NonNull ToastRemoteMessage message, @NonNull PendingIntent contentIntent) {
        return ToastNotification.getServiceIntent(context, message.getMessage(), contentIntent);
    }
}
