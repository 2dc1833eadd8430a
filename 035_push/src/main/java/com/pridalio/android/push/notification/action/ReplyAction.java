/*
 * Handles reply buttons without calling the base dispatch, so it cancels the notification itself
 * and sends no dialog-closing broadcast. The typed text is read from the RemoteInput results under
 * the input id the factory stored, and a PushAction with that text goes to the listener manager
 * even when it is null. Only when text exists and a listener is registered for
 * DEPRECATED_RECEIVE_ACTION does that listener get a ReplyActionResult, delivered on the UI
 * thread.
 */
package com.pridalio.android.push.notification.action;

import android.app.RemoteInput;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationManagerCompat;

import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.listener.PushAction;
import com.pridalio.android.push.listener.PushListener;
import com.pridalio.android.push.listener.PushListenerManager;
import com.pridalio.android.push.listener.ReplyActionListener;
import com.pridalio.android.util.UiThreadHelper;

import java.util.HashMap;
import java.util.Map;

public class ReplyAction extends NotificationAction {
    private static final String logTag = ReplyAction.class.getSimpleName();

    @Override
    public void dispatch(@NonNull final Context context, @NonNull NotificationActionIntent intent) {
        NotificationManagerCompat
                .from(context)
                .cancel(intent.getNotificationId());

        CharSequence userText = getUserText(intent);
        // Runs before the null check, so listeners receive the reply action even when no text was
        // read.
        notifyReply(intent, userText);

        if(userText == null) {
            PushLog.e(logTag, "UserText is null.");
            return;
        }

        // The listener registered under this type is cast to ReplyActionListener when the result
        // is delivered.
        final PushListener listener = PushListenerManager.getInstance().getListener(PushListener.Type.DEPRECATED_RECEIVE_ACTION);
        if(listener != null) {
            Map<String, String> extras = new HashMap<>();
            Bundle bundle = intent.getExtras();
            if(bundle != null) {
                // Every extra becomes its toString form, so the message extra appears as its
                // string text; null values are skipped.
                for (String key : bundle.keySet()) {
                    Object value = bundle.get(key);
                    if (value != null) {
                        extras.put(key, value.toString());
                    }
                }
            }

            final ReplyActionListener.ReplyActionResult result = new ReplyActionListener.ReplyActionResult(
                    intent,
                    userText,
                    intent.getNotificationId(),
                    intent.getNotificationChannel(),
                    extras
            );
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ReplyActionListener) listener).onReceiveReplyAction(context, result);
                }
            });
        }
    }

    @Nullable
    private CharSequence getUserText(@NonNull NotificationActionIntent intent) {
        CharSequence replyText = null;

        // The platform RemoteInput used here needs API 20; below that the text stays null.
        if (Build.VERSION.SDK_INT >= 20) {
            // This is the random id the factory used to key the RemoteInput.
            String ref = intent.getParameter(NotificationActionIntent.IntentParameter.REPLY_INPUT_ID);
            if(ref == null) {
                PushLog.e(logTag, "Input id is null.");
                return replyText;
            }

            Bundle results = RemoteInput.getResultsFromIntent(intent);
            if(results == null) {
                PushLog.e(logTag, "Bundle in RemoteInput is null.");
                return replyText;
            }
            replyText = results.getCharSequence(ref);
        }

        return replyText;
    }

    private void notifyReply(@NonNull NotificationActionIntent intent, @Nullable CharSequence replyText) {
        PushAction.Builder builder = PushAction.newBuilder(intent.getActionType())
                .setNotificationId(intent.getNotificationId())
                .setNotificationChannel(intent.getNotificationChannel())
                .setMessage(intent.getMessage())
                .setUserText(replyText);

        PushListenerManager.getInstance().onReceiveAction(builder.build());
    }
}
