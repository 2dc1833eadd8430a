package com.pridalio.android.pushsdk.richmessage;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * {@link NotificationActionsBuilder}는 액션을 생성해야할 버튼의 데이터({@link ButtonInfo})를 여럿 지닌다.
 * {@link #buildActions(Context, int, String, Map)} 을 이용해 {@link NotificationCompat.Action}의 나열을 할 수 있다.
 * {@link NotificationCompat.Action}들은 모두 {@link NotificationAction}를 감싸는 {@link android.app.PendingIntent} 이다.
 *
 */

public final class NotificationActionsBuilder {

    private List<ButtonInfo> buttons;

    /**
     * {@link NotificationCompat.Action} 들을 생성할 수 있도록 버튼 정보를 담는다.
     *
     * @param buttons {@link ButtonInfo} 리스트를 담은 {@link List}
     */
    public NotificationActionsBuilder(@NonNull List<ButtonInfo> buttons) {
        this.buttons = buttons;
    }

    /**
     * 문자열로부터 생성된 액션들을 실제 버튼에 담기위해 {@link NotificationCompat.Action} 객체로 변환한다.
     *
     * @param context {@link NotificationAction} 생성을 위해 {@link NotificationAction.NotificationActionBuilder}에 사용될 {@link Context}
     * @param notificationId 알림을 식별하는 값, {@link android.app.NotificationManager} 에게 알림 수정 및 취소를 하기 위함
     * @param channelId 알림 채널 id
     * @param extras {@link NotificationAction} 의 intent 에 extra 로 추가될 키/값 매핑
     *
     * @return {@link NotificationCompat.Action}이 담겨있는 {@link Collection}을 반환한다.
     */
    public final Collection<NotificationCompat.Action> buildActions(@NonNull Context context,
                                                              int notificationId,
                                                              String channelId,
                                                              Map<String, String> extras) {
        final Collection<NotificationCompat.Action> actions = new ArrayList<>();

        // Produces one action per button in list order, except reply buttons below Android N,
        // which add nothing.
        for (ButtonInfo buttonInfo : buttons) {
            // A fresh builder for each button keeps parameters such as URL or REPLY_INPUT_ID from
            // carrying over between buttons.
            NotificationAction.NotificationActionBuilder actionBuilder
                    = NotificationAction.newBuilder(context, extras);

            final ButtonInfo.ButtonType type = buttonInfo.getButtonType();

            actionBuilder.buttonType = type;
            actionBuilder.notificationId = notificationId;
            actionBuilder.channel = channelId;

            // Inline reply is only built on Android N or newer. On older versions the button is
            // left out entirely.
            if (type == ButtonInfo.ButtonType.REPLY) {
                // 추가적으로 input 정보를 value 에 넣음
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The random id is both the RemoteInput result key and the REPLY_INPUT_ID
                    // parameter, so the handler can find the typed text with it.
                    final String replyInputId = UUID.randomUUID().toString();

                    actionBuilder.putParameter(ActionParameterKey.REPLY_INPUT_ID, replyInputId);

                    final RemoteInput remoteInput = new RemoteInput.Builder(replyInputId)
                            .setLabel(buttonInfo.getReplyHint())
                            .build();

                    // Every action uses request code 0. Pending intents stay separate only because
                    // each built NotificationAction carries its own uuid data URI.
                    final PendingIntent pendingQuickReplyIntent =
                            PendingIntent.getBroadcast(context, 0, actionBuilder.build(), PendingIntent.FLAG_UPDATE_CURRENT);

                    actions.add(new NotificationCompat.Action.Builder(0 /* drawableId not used */, buttonInfo.getName(), pendingQuickReplyIntent)
                            .addRemoteInput(remoteInput)
                            .setAllowGeneratedReplies(true)
                            .build());
                }

                // Reply buttons never fall through to the plain action below.
                continue;
            }

            // url 을 value 에 넣음
            switch (type) {
                case OPEN_URL:
                    // link may be "" when the payload omitted it. Only OPEN_URL gets a parameter;
                    // the other types need none.
                    actionBuilder.putParameter(ActionParameterKey.URL, buttonInfo.getLink());
                    break;
            }

            final PendingIntent pendingIntent =
                    PendingIntent.getBroadcast(context, 0, actionBuilder.build(), PendingIntent.FLAG_UPDATE_CURRENT);

            actions.add(new NotificationCompat.Action(
                    0 /* drawableId not used */,
                    buttonInfo.getName(),
                    pendingIntent)
            );
        }

        return actions;
    }

}
