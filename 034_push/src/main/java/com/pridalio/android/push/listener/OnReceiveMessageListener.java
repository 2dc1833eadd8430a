package com.pridalio.android.push.listener;

import androidx.annotation.NonNull;

import com.pridalio.android.push.message.ToastPushMessage;

/**
 * This interface is a callback to be received when push message is received.
 *
 */
public interface OnReceiveMessageListener extends PushListener {
    /**
     * An event called when Push message arrival, data is passed as a parameter.
     *
     * @param message      push message
     * @param isForeground whether it is called in the app's foreground.
     */
    void onReceive(@NonNull ToastPushMessage message, boolean isForeground);
}
