package com.pridalio.android.push.message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A received push message handed to the app's
 * {@link com.pridalio.android.push.ToastPushMessageReceiver}, with the notification channel it
 * goes to and the sender id of the push provider (may be null).
 */
public class ToastRemoteMessage {
    @NonNull
    private final String channelId;
    @NonNull
    private final ToastPushMessage message;
    @Nullable
    private final String senderId;

    public ToastRemoteMessage(@NonNull String channelId, @NonNull ToastPushMessage message,
                              @Nullable String senderId) {
        this.channelId = channelId;
        this.message = message;
        this.senderId = senderId;
    }

    @NonNull
    public String getChannelId() {
        return channelId;
    }

    @NonNull
    public ToastPushMessage getMessage() {
        return message;
    }

    @Nullable
    public String getSenderId() {
        return senderId;
    }
}
