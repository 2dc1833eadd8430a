package com.pridalio.android.push.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.push.listener.OnActionListener;
import com.pridalio.android.push.listener.OnClickListener;
import com.pridalio.android.push.listener.PushListener;
import com.pridalio.android.push.listener.PushListenerManager;
import com.pridalio.android.push.listener.ReplyActionListener;
import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.notification.util.NotificationUtils;

/**
 * 기기의 상태표시줄 영역에 푸시 알림을 생성하고 관리하는 클래스.
 * 사용자가 노티피케이션 동작을 수행하면 액션 정보가 다시 Toast 서버로 전송될 수 있다.
 *
 */

public final class ToastNotification {

    /**
     * 기본 알림 채널 아이디.
     */
    public static final String DEFAULT_CHANNEL_ID = "toast-default-channel";

    /**
     * 기본 채널({@link #DEFAULT_CHANNEL_ID})의 이름을 지정한다.
     *
     * @param context the context
     * @param channelName the name of the default channel
     */
    public static void setDefaultChannelName(@NonNull Context context, @NonNull String channelName) {
        // Only the name is configurable here; the id stays DEFAULT_CHANNEL_ID.
        NotificationChannelStore.getInstance(context).setDefaultChannelName(channelName);
    }

    /**
     * 기본 알림 설정값을 설정한다.
     *
     * @param context the context
     * @param options 기본 설정값
     */
    public static void setDefaultOptions(@NonNull Context context, @Nullable ToastNotificationOptions options) {
        // Null is accepted. ToastPushMessageHandler treats null default options as foreground
        // display disabled.
        NotificationDispatcher.getInstance(context).setDefaultOptions(options);
    }

    /**
     * 기본 알림 설정값을 반환한다.
     *
     * @param context the context
     * @return 기본 설정값 또는 {@code null}
     */
    @Nullable
    public static ToastNotificationOptions getDefaultOptions(@NonNull Context context) {
        // May be null, so callers must check before reading fields.
        return NotificationDispatcher.getInstance(context).getDefaultOptions();
    }

    /**
     * 푸시 메시지 수신시 action을 처리하기 위해 {@link ToastPushMessage}를 전달받을 리스너를 설정한다.
     *
     * @param listener 리스너
     */
    public static void setOnActionListener(@Nullable OnActionListener listener) {
        PushListenerManager.getInstance().setListener(PushListener.Type.RECEIVE_ACTION, listener);
    }

    /**
     * Notification 을 클릭 시 이벤트 처리를 위해 {@link ToastPushMessage}를 전달받을 리스너를 설정한다.
     *
     * @param listener 리스너
     */
    public static void setOnClickListener(@Nullable OnClickListener listener) {
        PushListenerManager.getInstance().setListener(PushListener.Type.CLICK_NOTIFICATION, listener);
    }

    /**
     * 기본 채널로 Notification 을 노출합니다.<br/>
     * 클릭 시에는 애플리케이션의 기본 content intent가 사용됩니다.
     *
     * @param context the context
     * @param message {@link ToastPushMessage}
     */
    public static void notify(@NonNull Context context, @NonNull ToastPushMessage message) {
        // The default content intent is looked up again on each call.
        PendingIntent defaultContentIntent = NotificationUtils.getApplicationContentIntent(context);
        NotificationDispatcher.getInstance(context).notify(DEFAULT_CHANNEL_ID, message, defaultContentIntent);
    }

    /**
     * 기본 채널로 Notification 을 노출하고 clickable intent를 지정해 줍니다.
     *
     * @param context the context
     * @param message {@link ToastPushMessage}
     * @param contentIntent clickable intent
     */
    public static void notify(@NonNull Context context, @NonNull ToastPushMessage message, @Nullable PendingIntent contentIntent) {
        // contentIntent goes to the dispatcher as is, including null.
        NotificationDispatcher.getInstance(context).notify(DEFAULT_CHANNEL_ID, message, contentIntent);
    }

    /**
     * 특정 채널로 Notification 을 노출합니다.<br/>
     * 클릭 시에는 애플리케이션의 기본 content intent가 사용됩니다.
     *
     * @param context the context
     * @param channelId notification channel id
     * @param message {@link ToastPushMessage}
     */
    public static void notify(@NonNull Context context, @NonNull String channelId, @NonNull ToastPushMessage message) {
        PendingIntent defaultContentIntent = NotificationUtils.getApplicationContentIntent(context);
        NotificationDispatcher.getInstance(context).notify(channelId, message, defaultContentIntent);
    }

    /**
     * 특정 채널로 Notification 을 노출하고 clickable intent를 지정해 줍니다.
     *
     * @param context the context
     * @param channelId notification channel id
     * @param message {@link ToastPushMessage}
     * @param contentIntent clickable intent
     */
    public static void notify(@NonNull Context context, @NonNull String channelId, @NonNull ToastPushMessage message, @Nullable PendingIntent contentIntent) {
        NotificationDispatcher.getInstance(context).notify(channelId, message, contentIntent);
    }

    /**
     * 지정한 id로 Notification instance를 노출합니다.
     *
     * @param context the context
     * @param id notification id
     * @param notification Notification instance
     */
    public static void notify(@NonNull Context context, int id, @NonNull Notification notification) {
        // The caller owns the id and everything in the Notification. No ToastPushMessage is
        // involved, so nothing here ties it to a push message.
        NotificationDispatcher.getInstance(context).notify(id, notification);
    }

    /**
     * 원래의 PendingIntent를 대체하는 intent로서 Toast Push SDK의 {@link ToastNotificationService}를 가리킨다.
     *
     * @param context the context
     * @param message {@link ToastPushMessage}
     * @param originalIntent clickable intent
     * @return Toast Push SDK's service intent
     */
    @NonNull
    public static PendingIntent getServiceIntent(@NonNull Context context, @NonNull ToastPushMessage message, @Nullable PendingIntent originalIntent) {
        // Tapping the returned intent runs ToastNotificationService. It records OPENED when
        // analytics is enabled, calls the click listener, and opens the message's click action if
        // set. It sends originalIntent only when there is no click action or opening it failed.
        return NotificationDispatcher.getInstance(context).getServiceIntent(message, originalIntent);
    }

    /**
     * 수신된 메시지의 action을 전달받을 receiver를 설정한다.
     *
     * @deprecated replaced by {@link ToastNotification#setOnActionListener(OnActionListener)}
     *
     * @param receiver ReplyActionListener
     */
    @Deprecated
    public static void setReplyActionListener(@Nullable ReplyActionListener receiver) {
        // Stored under DEPRECATED_RECEIVE_ACTION, a type separate from the one setOnActionListener
        // uses.
        PushListenerManager.getInstance().setListener(PushListener.Type.DEPRECATED_RECEIVE_ACTION, receiver);
    }
}
