package com.pridalio.android.push.fcm;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.pridalio.android.push.message.ToastPushMessage;

import java.util.Map;

/**
 * Firebase Cloud Messaging 결과 값을 가공하기 위한 클래스.
 */
public class RemoteMessageParser {

    private static final String TAG = RemoteMessageParser.class.getSimpleName();

    private RemoteMessage remoteMessage;

    /**
     * Firebase Cloud Messaging로 부터 수신된 메시지를 전달받아 해당 메시지를 가공하기 위한 인스턴스를 생성한다.
     *
     * @param remoteMessage Firebase Cloud Messaging로 부터 수신된 메시지
     */
    public RemoteMessageParser(RemoteMessage remoteMessage) {
        this.remoteMessage = remoteMessage;
    }

    /**
     * 수신 받은 메시지를 변환한다.
     *
     * @param context the context.
     * @return 수신 받은 메시지를 가공한 객체
     */
    public ToastPushMessage parse(Context context) {
        // Only the data payload is read. Title and body are null when their keys are absent, and
        // the full data map is passed on unchanged.
        Map<String, String> data = remoteMessage.getData();
        String title = data.get("title");
        String body = data.get("body");
        return new ToastPushMessage(context, "FCM", title, body, data);
    }

}
