/*
 * Turns each button of a push message into a NotificationCompat.Action whose PendingIntent
 * broadcasts a NotificationActionIntent to NotificationActionReceiver. Every intent carries the
 * action type, notification id, channel and message; OPEN_URL buttons add their link, and REPLY
 * buttons on API 24 and above add a RemoteInput keyed by a random id. On older APIs a reply button
 * becomes a plain action without text input. All PendingIntents share request code 0 with
 * FLAG_UPDATE_CURRENT and stay distinct only through the random data URI each intent sets.
 */
package com.pridalio.android.push.notification.action;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;

import com.pridalio.android.push.listener.PushAction;
import com.pridalio.android.push.message.ButtonInfo;
import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.notification.NotificationConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

/**
 * Creates notification actions from the buttons of a push message.
 */
public class NotificationActionFactory {

    /**
     * Held by reference; actions are created in the list's order.
     */
    private List<ButtonInfo> buttons;

    public NotificationActionFactory(@NonNull List<ButtonInfo> buttons) {
        this.buttons = buttons;
    }

    public Collection<NotificationCompat.Action> createActions(@NonNull Context context, int notificationId, @NonNull String notificationChannel, @NonNull ToastPushMessage message) {
        List<NotificationCompat.Action> actions = new ArrayList<>();
        // From API 31 a PendingIntent must state its mutability; the reply's must be mutable.
        int mutableFlag = Build.VERSION.SDK_INT >= 31 ? NotificationConstants.PendingIntentFlags.MUTABLE : 0;

        for (ButtonInfo button : buttons) {
            ButtonInfo.ButtonType buttonType = button.getButtonType();

            NotificationActionIntent.Builder intentBuilder = new NotificationActionIntent.Builder(context)
                    .setActionType(PushAction.ActionType.from(buttonType))
                    .setNotificationId(notificationId)
                    .setNotificationChannel(notificationChannel)
                    .setMessage(message);

            switch (buttonType) {
                case REPLY:
                    // Below API 24 the case breaks out instead, so the reply button is built as a
                    // plain action further down.
                    if (Build.VERSION.SDK_INT >= 24) {
                        // ReplyAction later reads the typed text from the RemoteInput results
                        // under this same random id.
                        String inputId = UUID.randomUUID().toString();
                        intentBuilder.putParameter(NotificationActionIntent.IntentParameter.REPLY_INPUT_ID, inputId);
                        RemoteInput remoteInput = new RemoteInput.Builder(inputId)
                                .setLabel(button.getHint())
                                .build();
                        NotificationActionIntent intent = intentBuilder.build();
                        PendingIntent replyAction = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | mutableFlag);

                        NotificationCompat.Action.Builder action = new NotificationCompat.Action.Builder(0, button.getName(), replyAction);
                        action.addRemoteInput(remoteInput);
                        action.setAllowGeneratedReplies(true);
                        actions.add(action.build());
                        // Skips the generic action creation below, which would otherwise add a
                        // second action for this button.
                        continue;
                    }
                    break;

                case OPEN_URL:
                    intentBuilder.putParameter(NotificationActionIntent.IntentParameter.OPEN_URL_LINK, button.getLink());
                    break;
            }

            NotificationActionIntent intent = intentBuilder.build();
            // Request code 0 with FLAG_UPDATE_CURRENT would make matching PendingIntents overwrite
            // each other's extras; the unique data URI keeps each button's intent separate.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | mutableFlag);
            actions.add(new NotificationCompat.Action(0, button.getName(), pendingIntent));
        }

        return actions;
    }

}
