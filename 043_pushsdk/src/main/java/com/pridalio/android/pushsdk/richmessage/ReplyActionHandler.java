/*
 * Hands a notification reply to the app's ReplyActionListener. It reads the typed text from the
 * RemoteInput results of the action intent and gets a listener from ReplyListenerRegistry. It then
 * passes the text along with the notification id, channel and extras converted to strings. Any
 * missing piece ends the call without delivery, and only a null input is logged.
 */
package com.pridalio.android.pushsdk.richmessage;

import android.app.RemoteInput;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.pridalio.android.pushsdk.ReplyActionListener;
import com.pridalio.android.pushsdk.internal.PushLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles reply action.
 *
 */
public final class ReplyActionHandler implements ActionHandler {

    @Override
    public void handle(@NonNull Context context, @NonNull NotificationAction action) {
        // RemoteInput results need API 20 (KITKAT_WATCH), so on older devices the reply is
        // dropped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            return;
        }

        String remoteInputKey = action.getParameter(ActionParameterKey.REPLY_INPUT_ID);
        if (remoteInputKey == null) {
            return;
        }

        CharSequence userInput = RemoteInput.getResultsFromIntent(action).getCharSequence(remoteInputKey);
        if (userInput == null) {
            PushLogger.warn("user input in RemoteInput is null");
            return;
        }

        ReplyListenerRegistry registry = ReplyListenerRegistry.InstanceHolder.INSTANCE;
        ReplyActionListener listener = registry.getReplyListener(context);
        if (listener == null) {
            return;
        }

        // Extras become strings through toString, and keys with null values are left out, so the
        // listener never sees a null value.
        Map<String, String> extras = new HashMap<>();
        Bundle bundle = action.getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value != null) {
                    extras.put(key, value.toString());
                }
            }
        }

        listener.onReceive(context, new ReplyActionListener.ReplyActionResult(action, userInput, action.notificationId,
                action.channel, extras));
    }

}
