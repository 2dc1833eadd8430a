package com.pridalio.android.push.listener;

import androidx.annotation.NonNull;

/**
 * This interface is a callback to be received when the user performs actions exposed on notifications.
 *
 */
public interface OnActionListener extends PushListener {
    /**
     * An event called when a push message action is made.
     *
     * @param action PushAction
     */
    void onAction(@NonNull PushAction action);
}
