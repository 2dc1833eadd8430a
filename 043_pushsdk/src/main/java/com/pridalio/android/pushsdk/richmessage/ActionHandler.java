package com.pridalio.android.pushsdk.richmessage;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * 인터페이스 {@link ActionHandler} 를 구현하여 Notification 버튼 클릭 action 핸들링 작업을 수행한다.
 * 유저의 버튼 클릭을 통해 생성된 {@link NotificationAction} 를 이용해 해당 버튼에 지정된 액션을 수행한다.
 *
 */

public interface ActionHandler {
    /**
     * {@link NotificationAction} 을 이용해 해당 버튼에 지정된 액션을 수행한다.
     * {@link ButtonInfo.ButtonType} 에 따라 각각 다른 동작을 할 수 있다.
     *
     * @param context {@link NotificationActionReceiver#onReceive(Context, Intent)} 의 인자였던 {@code context}
     * @param notificationAction 유저의 버튼 클릭을 통해 생성된 {@link NotificationAction}
     */
    void handle(@NonNull Context context, @NonNull NotificationAction notificationAction);
}
