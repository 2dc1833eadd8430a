/*
 * Handles Firebase Cloud Messaging events for the push SDK. An incoming message is turned into a
 * ToastPushMessage by RemoteMessageParser, which reads only the data payload, and is handed to
 * ToastPushMessageHandler along with the sender. A refreshed token is registered again using the
 * app key, service zone and user id saved in PushPreferences. If no ToastPushInstance exists yet
 * for that app key, one is built from the saved configuration. RegisterTokenFlow then runs, and
 * its callback writes an audit entry that includes the previously saved token.
 */
package com.pridalio.android.push.fcm;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pridalio.android.ServiceZone;
import com.pridalio.android.ToastSdk;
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
import com.pridalio.android.push.message.ToastPushMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Firebase Cloud Messaging의 이벤트를 수신하기 위한 서비스.
 */
public class FirebaseMessageReceiver extends FirebaseMessagingService {

    private static final String TAG = FirebaseMessageReceiver.class.getSimpleName();

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        RemoteMessageParser parser = new RemoteMessageParser(remoteMessage);
        // The title and body come from the data map's "title" and "body" keys, so either one is
        // null when the sender leaves it out of the data payload.
        ToastPushMessage pushMessage = parser.parse(this);
        // getFrom() identifies the sender of this message, so the handler receives it along with
        // the parsed message.
        ToastPushMessageHandler.post(this, pushMessage, remoteMessage.getFrom());
    }

    @Override
    public final void onNewToken(final String newToken) {
        final PushPreferences preferences = PushPreferences.getPreferences(this);
        String appKey = preferences.getAppKey();
        ServiceZone serviceZone = preferences.getServiceZone();
        String userId = preferences.getUserId();
        // All three saved values must be present; if any one is missing, the new token is not
        // registered here and the method only logs.
        if (TextUtils.isEmpty(appKey) || serviceZone == null || TextUtils.isEmpty(userId)) {
            PushLog.i(TAG, "It's the first time that you get a token." +
                    " Or You must initialize the ToastPush by calling ToastPush.initialize(...).");
            return;
        }

        // This is captured in a final local because inside the anonymous callback below, this
        // would refer to the callback, not the service.
        final Context context = FirebaseMessageReceiver.this;
        ToastPushInstance instance = ToastPushInstance.getInstance(appKey);
        // No instance exists for this app key in the current process, so one is rebuilt with the
        // saved zone, country and language.
        if (instance == null) {
            String country = preferences.getCountry();
            String language = preferences.getLanguage();
            ToastPushConfiguration config = new ToastPushConfiguration.Builder(this, appKey)
                    .setServiceZone(serviceZone).setCountry(country).setLanguage(language).build();
            instance = ToastPushInstance.newInstance("FCM", config);
            // The user id set here comes from ToastSdk, not from the userId read from preferences
            // above.
            instance.setUserId(ToastSdk.getUserId());
        }
        // This is read before the flow runs, so the audit extras hold the token that was saved
        // when the refresh arrived.
        final String oldToken = preferences.getToken(this, "FCM");
        RegisterTokenFlow registerTokenFlow = new RegisterTokenFlow(this, instance, null,
                new RegisterTokenCallback() {
            @Override
            public void onRegister(@NonNull PushResult result, @Nullable TokenInfo tokenInfo) {
                Map<String, Object> extras = new HashMap<>();
                extras.put("oldToken", oldToken);
                // tokenInfo may be null, so the logged user id and token fall back to null while
                // the result's message and cause are still recorded.
                PushAuditLogger.log(context, LogLevel.INFO, "REGISTER",
                        "Update FCM token : " + result.getMessage(),
                        "FCM",
                        tokenInfo != null ? tokenInfo.getUserId() : null,
                        tokenInfo != null ? tokenInfo.getToken() : null,
                        extras, result.getCause());
            }
        });
        registerTokenFlow.execute();
    }
}
