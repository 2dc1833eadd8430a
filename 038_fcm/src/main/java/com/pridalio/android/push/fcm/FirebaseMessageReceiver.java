/*
 * Passes each incoming FCM message to the push message handler, and re-registers the token
 * whenever FCM issues a new one. For a message, the parser turns the data payload into a push
 * message, which is posted along with the sender id. For a new token, the change is first written
 * to the audit log. Then the app key, service zone and user id saved in preferences are read, and
 * the method stops if any of them is missing. Otherwise it finds or creates a push instance for
 * that app key and runs the register-token flow, which only logs its result.
 */
package com.pridalio.android.push.fcm;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.PushResult;
import com.pridalio.android.push.RegisterTokenCallback;
import com.pridalio.android.push.ToastPushConfiguration;
import com.pridalio.android.push.ToastPushInstance;
import com.pridalio.android.push.ToastPushMessageHandler;
import com.pridalio.android.push.TokenInfo;
import com.pridalio.android.push.audit.PushAuditLogger;
import com.pridalio.android.push.flow.RegisterTokenFlow;
import com.pridalio.android.push.internal.PushPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * FCM 에서 Push 메시지 수신을 위한 Receiver
 * FirebaseMessagingService 를 상속 받는다.
 * FCM 에서 발송한 Push 메시지를 수신 받을 수 있고, 발신자 정보를 받을 수 있다.
 * 수신한 RemoteMessage 를 ToastPushMessage 로 변환하여 전달한다.
 */

public class FirebaseMessageReceiver extends FirebaseMessagingService {
    private static final String TAG = FirebaseMessageReceiver.class.getSimpleName();

    @Override
    public final void onMessageReceived(RemoteMessage message) {
        // The parser reads the "title" and "body" data entries and also passes on the whole data
        // map, so custom keys reach the handler.
        RemoteMessageParser parser = new RemoteMessageParser(message);
        ToastPushMessageHandler.post(this, parser.toPushMessage(this), message.getFrom());
    }

    @Override
    public final void onNewToken(String token) {
        PushPreferences preferences = PushPreferences.getPreferences(this);
        String appKey = preferences.getAppKey();
        ServiceZone serviceZone = preferences.getServiceZone();
        String userId = preferences.getUserId();

        Map<String, String> rawAttributes = new HashMap<>();
        // The old token is read before registration replaces it, so the audit entry records both
        // the previous token and the new one.
        rawAttributes.put("oldToken", preferences.getToken(this, "FCM"));
        PushAuditLogger.log(this, LogLevel.INFO,
                "REGISTER", "FCM", userId, token,
                "FCM token updated.",
                null, rawAttributes);

        // 만약 앱 첫 실행이라면 (ToastPush 사용한 기록이 없다면) 미등록 등록 요청 절차 생략
        if (TextUtils.isEmpty(appKey) || serviceZone == null || TextUtils.isEmpty(userId)) {
            PushLog.i(TAG, "It's the first time that you get a token. Or You must initialize the ToastPush by calling ToastPush.initialize(...).");
            return;
        }

        // 기존의 Preference 설정값으로 ToastPush 를 초기화 한다.
        String country = preferences.getCountry();
        String language = preferences.getLanguage();
        ToastPushConfiguration toastPushConfiguration = (new ToastPushConfiguration.Builder(this, appKey))
                .setServiceZone(serviceZone)
                .setCountry(country)
                .setLanguage(language)
                .build();
        // This is null when no instance exists for the app key in this process. The configuration
        // built above has no user id, so a new instance is given the saved one. An existing
        // instance keeps its own settings, and the configuration goes unused.
        ToastPushInstance pushInstance = ToastPushInstance.getInstance(appKey);
        if (pushInstance == null) {
            pushInstance = ToastPushInstance.newInstance("FCM", toastPushConfiguration);
            pushInstance.setUserId(userId);
        }

        // 토큰 교환 및 갱신 시도
        new RegisterTokenFlow(this, pushInstance, null, new RegisterTokenCallback() {
            @Override
            public void onRegister(@NonNull PushResult result, @Nullable TokenInfo info) {
                PushLog.i(TAG, String.format("onNewToken,token=%s,userId=%s, result=%s",
                        info != null ? info.getToken() : null,
                        info != null ? info.getUserId() : null,
                        result.toString()));
            }
        }).execute();
    }
}
