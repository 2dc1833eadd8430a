package com.pridalio.android.push.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.push.listener.OnActionListener;
import com.pridalio.android.push.listener.OnClickListener;
import com.pridalio.android.push.listener.PushListener;
import com.pridalio.android.push.listener.PushListenerManager;
import com.pridalio.android.push.listener.ReplyActionListener;
import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.notification.util.NotificationUtils;

/**
 * TOAST Push notification utilities.
 */
public final class ToastNotification {

    /**
     * The default channel id used when no channel id is given.
     */
    public static final String DEFAULT_CHANNEL_ID = "toast-default-channel";

    /**
     * Set the default channel name to shown to user for the notification channels.
     *
     * @param context     the context
     * @param channelName the default channel name
     */
    public static void setDefaultChannelName(@NonNull Context context, @NonNull String channelName) {
        // Only the stored name changes. An existing channel picks it up the next time
        // getOrCreateChannel finds that the names differ.
        NotificationChannelManager
                .getInstance(context)
                .setChannelName(channelName);
    }

    /**
     * Set the default notification options.
     *
     * @param context the context
     * @param options the default notification options
     */
    public static void setDefaultOptions(@NonNull Context context, @Nullable ToastNotificationOptions options) {
        // null is accepted and handed to the dispatcher unchanged.
        ToastNotificationDispatcher.getInstance(context).setDefaultOptions(options);
    }

    /**
     * Get the default notification options of the built-in default notification channel.
     *
     * @param context the context
     * @return the default notification options
     */
    @Nullable
    public static ToastNotificationOptions getDefaultOptions(@NonNull Context context) {
        return ToastNotificationDispatcher.getInstance(context).getDefaultOptions();
    }

    /**
     * Set notification action listener for the TOAST Push.
     *
     * @param listener the notification action listener
     */
    public static void setOnActionListener(@Nullable OnActionListener listener) {
        // A null listener is passed to the listener manager as given.
        PushListenerManager.getInstance()
                           .setListener(PushListener.Type.RECEIVE_ACTION, listener);
    }

    /**
     * Set the notification click listener.
     *
     * @param listener the notification click listener
     */
    public static void setOnClickListener(@Nullable OnClickListener listener) {
        PushListenerManager.getInstance()
                           .setListener(PushListener.Type.CLICK_NOTIFICATION, listener);
    }

    /**
     * This method is used to to build and dispatch a notification to the device.
     *
     * @param context the context
     * @param message a {@link ToastPushMessage} object
     */
    public static void notify(@NonNull Context context, @NonNull ToastPushMessage message) {
        // The content intent is derived from the message, so the caller needs no intent of its
        // own.
        PendingIntent contentIntent = NotificationUtils.getApplicationContentIntent(context, message);
        // DEFAULT_CHANNEL_ID stands for the generated per-install channel. Channel lookups
        // translate it before querying the system.
        ToastNotificationDispatcher
                .getInstance(context)
                .send(DEFAULT_CHANNEL_ID, message, contentIntent);
    }

    /**
     * This method is used to to build and dispatch a notification to the device.
     *
     * @param context       the context
     * @param message       a {@link ToastPushMessage} object
     * @param contentIntent the content intent to start when the user clicks the notification message
     */
    public static void notify(@NonNull Context context,
                              @NonNull ToastPushMessage message,
                              @Nullable PendingIntent contentIntent) {
        // A null contentIntent reaches the dispatcher as is. Unlike the overload without this
        // parameter, no application intent is substituted here.
        ToastNotificationDispatcher
                .getInstance(context)
                .send(DEFAULT_CHANNEL_ID, message, contentIntent);
    }

    /**
     * This method is used to to build and dispatch a notification to the device.
     *
     * @param context       the context
     * @param channelId     the channel id of the message to apply the notification channel
     * @param message       a {@link ToastPushMessage} object
     */
    public static void notify(@NonNull Context context,
                              @NonNull String channelId,
                              @NonNull ToastPushMessage message) {
        // Same as the two-argument overload, but with a caller-chosen channel id.
        PendingIntent contentIntent = NotificationUtils.getApplicationContentIntent(context, message);
        ToastNotificationDispatcher
                .getInstance(context)
                .send(channelId, message, contentIntent);
    }

    /**
     * This method is used to to build and dispatch a notification to the device.
     *
     * @param context       the context
     * @param channelId     the channel id of the message to apply the notification channel
     * @param message       a {@link ToastPushMessage} object
     * @param contentIntent the content intent to start when the user clicks the notification message
     */
    public static void notify(@NonNull Context context,
                              @NonNull String channelId,
                              @NonNull ToastPushMessage message,
                              @Nullable PendingIntent contentIntent) {
        ToastNotificationDispatcher
                .getInstance(context)
                .send(channelId, message, contentIntent);
    }

    /**
     * This method is used to show  a notification to the device.
     *
     * @param context the context
     * @param notificationId a identifier for this notification
     * @param notification a light visuals notification
     */
    public static void notify(@NonNull Context context, int notificationId, @NonNull Notification notification) {
        // Takes a ready-built Notification and skips the channel and message handling of the other
        // overloads. The id is the caller's choice.
        ToastNotificationDispatcher
                .getInstance(context)
                .show(notificationId, notification);
    }

    /**
     * This method is used to to get a {@link android.app.PendingIntent} object for the handling intent of the
     * notification.
     *
     * @param context       the context
     * @param message       a {@link ToastPushMessage} object
     * @param contentIntent the intent to start when the user clicks the expanded notification
     * @return pending intent for handling notification interaction events
     */
    @Deprecated
    @NonNull
    public static PendingIntent getServiceIntent(@NonNull Context context,
                                                 @NonNull ToastPushMessage message,
                                                 @Nullable PendingIntent contentIntent) {
        // ToastPushMessageReceiver relies on this wrapper only on API R and below.
        return ToastNotificationDispatcher
                .getInstance(context)
                .getServiceIntent(message, contentIntent);
    }

    /**
     * Registered under DEPRECATED_RECEIVE_ACTION, a separate type from the one setOnActionListener
     * uses.
     */
    @Deprecated
    public static void setReplyActionListener(@Nullable ReplyActionListener receiver) {
        PushListenerManager
                .getInstance()
                .setListener(PushListener.Type.DEPRECATED_RECEIVE_ACTION, receiver);
    }

}
