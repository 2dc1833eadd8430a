package com.pridalio.android.push.listener;

import androidx.annotation.NonNull;

import com.pridalio.android.push.message.ToastPushMessage;

/**
 * This interface is a callback to be received when the user click the push notification.
 *
 */
public interface OnClickListener extends PushListener {
    /**
     * An event called when Push message click, data is passed as a parameter.
     *
     * @param message push message
     */
    void onClick(@NonNull ToastPushMessage message);
}
