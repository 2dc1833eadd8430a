package com.pridalio.android.push.fcm;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.pridalio.android.push.message.ToastPushMessage;

import java.util.Map;

/**
 * FCM 에서 받은 RemoteMessage 파서
 * RemoteMessage 를 ToastPushMessage 로 변경하는 작업을 처리한다.
 */
public class RemoteMessageParser {
    private static final String TAG = RemoteMessageParser.class.getSimpleName();
    private RemoteMessage message;

    /**
     * @param message Push 메시지 수신 정보를 포함한 데이터
     */
    public RemoteMessageParser(RemoteMessage message) {
        this.message = message;
    }

    /**
     * Title and content come from the "title" and "body" data keys and are null when those keys
     * are missing. The full data map is passed on as well.
     */
    public ToastPushMessage toPushMessage(Context context) {
        Map<String, String> data = message.getData();
        String title = data.get("title");
        String content = data.get("body");

        return new ToastPushMessage(context, "FCM", title, content, data);
    }
}
