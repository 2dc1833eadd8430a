package com.pridalio.android.pushsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.pridalio.android.pushsdk.annotations.OptionalKey;
import com.pridalio.android.pushsdk.annotations.RequiredKey;
import com.pridalio.android.pushsdk.internal.ParameterValidator;
import com.pridalio.android.pushsdk.internal.PushLogger;
import com.pridalio.android.pushsdk.internal.PushNotifier;
import com.pridalio.android.pushsdk.internal.PushStorage;
import com.pridalio.android.pushsdk.richmessage.ReplyListenerRegistry;

import java.util.Map;

/**
 * 토스트 푸시에 접근하기 위한 인터페이스입니다.<br>
 * 최초로 단말이 실행되고 푸시 토큰이 등록되기 전까지는 반드시 register() 메소드를 호출해야
 * 토스트 푸시 서버로부터 푸시를 받을 수 있습니다.<br>
 * query() 메소드는 현재 단말에 저장되어 있는 토큰 정보를 가져오고 기존 토큰이 변경되었을 경우
 * 서버에 등록된 토큰 정보도 함께 변경하는 역할을 하고 있습니다.
 */
public class PushSdk {
    /**
     * 성공
     */
    public static final int ERROR_NONE = 0;
    /**
     * 시스템 오류
     */
    public static final int ERROR_SYSTEM_FAIL = 1;
    /**
     * 네트워크 오류
     */
    public static final int ERROR_NETWORK_FAIL = 2;
    /**
     * 서버 오류
     */
    public static final int ERROR_SERVER_FAIL = 3;
    /**
     * 이미 처리 중인 작업 있음
     */
    public static final int ERROR_ALREADY_IN_PROGRESS = 4;
    /**
     * 올바르지 않은 파라미터
     */
    public static final int ERROR_INVALID_PARAMETERS = 5;
    /**
     * Do not have permission(s) (e.g. INTERNET permission hasn't been requested)
     */
    public static final int ERROR_PERMISSION_REQUIRED = 6;
    /**
     * Server's body is not JSON and can not be parsed
     */
    public static final int ERROR_PARSE_JSON_FAIL = 7;

    /**
     * GCM 푸시.
     */
    public static final String PUSH_TYPE_GCM = "GCM";
    /**
     * Tencent 푸시. {@link XgListener}를 AndroidManifest.xml 에 등록해야 합니다.
     */
    public static final String PUSH_TYPE_TENCENT = "TENCENT";
    /**
     * ADM 푸시.
     */
    public static final String PUSH_TYPE_ADM = "ADM";

    /**
     * 등록 API 호출 시 필요한 Activity.
     * "activity"
     */
    @RequiredKey(parameterType=Activity.class)
    public static final String KEY_ACTIVITY = "activity";
    /**
     * GCM sender id.
     * "senderId"
     */
    @RequiredKey(parameterType=String.class, pushType=PUSH_TYPE_GCM)
    public static final String KEY_SENDER_ID = "senderId";
    /**
     * Tencent access id.
     * "accessId"
     */
    @RequiredKey(parameterType=String.class, pushType=PUSH_TYPE_TENCENT)
    public static final String KEY_ACCESS_ID = "accessId";
    /**
     * Tencent access key.
     * "accessKey"
     */
    @RequiredKey(parameterType=String.class, pushType=PUSH_TYPE_TENCENT)
    public static final String KEY_ACCESS_KEY = "accessKey";
    /**
     * 호출할 API의 도메인.
     * (optional default : "https://api-push.cloud.pridalio.com")
     * "serverUrl"
     */
    @OptionalKey(parameterType=String.class, defaultValue="https://api-push.cloud.pridalio.com")
    public static final String KEY_SERVER_URL = "serverUrl";
    /**
     * 푸시 서비스 유형.
     * (optional default : {@link #PUSH_TYPE_GCM})
     * "pushType"
     */
    @OptionalKey(parameterType=String.class, defaultValue=PUSH_TYPE_GCM)
    public static final String KEY_PUSH_TYPE = "pushType";
    /**
     * 푸시 수신 동의 여부.
     * (optional default : false)
     * "isNotificationAgreement"
     */
    @OptionalKey(parameterType=boolean.class, defaultValue="false")
    public static final String KEY_AGREE_NOTIFICATION = "isNotificationAgreement";
    /**
     * 광고성 푸시 수신 동의 여부.
     * (optional default : false)
     * "isAdAgreement"
     */
    @OptionalKey(parameterType=boolean.class, defaultValue="false")
    public static final String KEY_AGREE_AD = "isAdAgreement";
    /**
     * 야간 광고성 푸시 수신 동의 여부.
     * (optional default : false)
     * "isNightAdAgreement"
     */
    @OptionalKey(parameterType=boolean.class, defaultValue="false")
    public static final String KEY_AGREE_NIGHT_AD = "isNightAdAgreement";
    /**
     * 푸시 수신 채널명.
     * (optional default : "default")
     * "channel"
     */
    @OptionalKey(parameterType=String.class, defaultValue="default")
    public static final String KEY_CHANNEL = "channel";
    /**
     * 국가 코드.
     * (optional default : "US")
     * "country"
     */
    @OptionalKey(parameterType=String.class, defaultValue="US")
    public static final String KEY_COUNTRY = "country";
    /**
     * 언어코드.
     * (optional default : "en")
     * "language"
     */
    @OptionalKey(parameterType=String.class, defaultValue="en")
    public static final String KEY_LANGUAGE = "language";
    /**
     * 네트워크 타임아웃 (단위 : 초)
     * (optional default : 30)
     * "timeout"
     */
    @OptionalKey(parameterType=double.class, defaultValue="30.0")
    public static final String KEY_TIMEOUT = "timeout";
    /**
     * 푸시 결과를 전송하기 위한 분석 서버 도메인.
     * (optional default : "https://collector-push.cloud.pridalio.com")
     * "analyticsServerUrl"
     */
    @OptionalKey(parameterType=String.class, defaultValue="https://collector-push.cloud.pridalio.com")
    public static final String KEY_ANALYTICS_SERVER_URL = "analyticsServerUrl";

    /**
     * 토스트 푸시에 접근하기 위한 interface. <br>
     * 최초로 단말이 실행되고 푸시 토큰이 등록되기 전까지는 반드시 register()
     * 메소드를 호출해야 토스트 푸시 서버로부터 푸시를 받을 수 있습니다. <br>
     * query() 메소드는 현재 단말에 저장되어 있는 토큰 정보를 가져오고 기존
     * 토큰이 변경되었을 경우 서버에 등록된 토큰 정보도 함께 변경하는 역할을 하고 있습니다.
     *
     * @param appKey   App Key
     * @param userId   사용자 식별 정보
     * @param callback 콜백 객체
     * @param params   각종 파라미터 {@link #KEY_SENDER_ID},
     *                 {@link #KEY_SERVER_URL},
     *                 {@link #KEY_PUSH_TYPE},
     *                 {@link #KEY_AGREE_NOTIFICATION},
     *                 {@link #KEY_AGREE_AD},
     *                 {@link #KEY_AGREE_NIGHT_AD},
     *                 {@link #KEY_CHANNEL},
     *                 {@link #KEY_COUNTRY},
     *                 {@link #KEY_LANGUAGE},
     *                 {@link #KEY_TIMEOUT}
     *
     * @return 에러 코드
     *
     * @deprecated use {@link #register(PushParams, PushRegisterCallback)} instead.
     */
    @Deprecated
    public static int register(final String appKey, final String userId,
                               final OnRegister callback,
                               final Map<String, Object> params) {

        // Parameters are checked before anything else. On failure this returns
        // ERROR_INVALID_PARAMETERS before PushService is reached, so its state is unchanged and
        // the callback is never called.
        if (!ParameterValidator.validateParams(appKey, userId, params)) {
            return ERROR_INVALID_PARAMETERS;
        }

        // The value under KEY_ACTIVITY is cast to Context, so the map must hold a Context there or
        // the cast throws ClassCastException.
        Context context = (Context)params.get(KEY_ACTIVITY);
        // The code from PushService is returned as is. ERROR_ALREADY_IN_PROGRESS comes back this
        // way without the callback ever being called.
        return PushService.InstanceHolder.instance.register(
                PushParams.fromMap(context, appKey, userId, params), callback);
    }

    /**
     * 현재 토큰에 대한 정보를 요청한다.
     *
     * @param appKey   App Key
     * @param userId   사용자 식별 정보
     * @param callback 콜백 객체
     * @param params   각종 파라미터 {@link #KEY_SENDER_ID},
     *                 {@link #KEY_SERVER_URL},
     *                 {@link #KEY_LANGUAGE},
     *                 {@link #KEY_COUNTRY}
     *
     * @return 에러 코드
     *
     * @deprecated use {@link #query(PushParams, PushQueryCallback)} instead.
     */
    @Deprecated
    public static int query(final String appKey, final String userId,
                            final OnQuery callback,
                            final Map<String, Object> params) {
        // Same check as register: an invalid set returns before PushService runs, and the callback
        // is not called.
        if (!ParameterValidator.validateParams(appKey, userId, params)) {
            return ERROR_INVALID_PARAMETERS;
        }

        // As in register, KEY_ACTIVITY must map to a Context for this cast.
        Context context = (Context)params.get(KEY_ACTIVITY);
        return PushService.InstanceHolder.instance.query(
                PushParams.fromMap(context, appKey, userId, params), callback);
    }

    /**
     * 토큰 등록 요청한다.
     *
     * @param params   푸시 파라미터
     * @param callback 콜백 객체
     */
    public static void register(final @NonNull PushParams params,
                                final @NonNull PushRegisterCallback callback) {
        // The context is captured here because the wrapper reads storage later, after registration
        // has completed.
        final Context context = params.getContext();
        // OnRegister carries only a code, so the wrapper reads the token back from storage to
        // build the result.
        OnRegister callbackWrapper = new OnRegister() {
            @Override
            public void fire(int error) {
                // PushStorage is one shared instance. Its context is set just before loadToken so
                // the load uses this call's context.
                PushStorage storage = PushStorage.InstanceHolder.INSTANCE;
                storage.context = context;
                // The token is loaded on every completion, error codes included, so the result
                // carries whatever token is stored at that moment.
                String token = storage.loadToken(params);
                callback.onRegister(new PushRegisterResult(error, token));
            }
        };

        // Synchronous rejections are reported through the same callback with a null token. This
        // gives callers one code path for both immediate and later errors.
        int validateResult = PushService.InstanceHolder.instance.register(params, callbackWrapper);
        if (validateResult != ERROR_NONE) {
            callback.onRegister(new PushRegisterResult(validateResult, null));
        }
    }

    /**
     * 토큰 정보를 요청한다.
     *
     * @param params   푸시 파라미터
     * @param callback 콜백 객체
     */
    public static void query(final @NonNull PushParams params,
                             final @NonNull PushQueryCallback callback) {
        // TokenInfo.from returns null for a null map. Provider failures pass null, so they produce
        // a result with a null TokenInfo.
        OnQuery queryCallback = new OnQuery() {
            @Override
            public void fire(int error, Map<String, Object> queryResultMap) {
                callback.onQuery(
                        new PushQueryResult(error,
                                TokenInfo.from(queryResultMap)));
            }
        };

        // As in register, an immediate non-zero code is delivered to the callback with a null
        // TokenInfo.
        int validateResult = PushService.InstanceHolder.instance.query(params, queryCallback);
        if (validateResult != ERROR_NONE) {
            callback.onQuery(new PushQueryResult(validateResult, null));
        }
    }

    /**
     * Toast Push for Android 디버그 로그 설정.
     *
     * @param debug 디버그 로그 호출 여부
     */
    public static void setDebug(boolean debug) {
        PushLogger.setDebugEnabled(debug);
    }

    /**
     * Toast Push for Android SDK 버전을 반환한다.
     *
     * @return SDK Version
     */
    public static String getSdkVersion() {
        // The version is a literal, so it changes only when this string is edited.
        return "1.7.0";
    }

    /**
     * @see ReplyActionListener
     *
     * @param context             Context
     * @param listenerClazz       ReplyActionListener를 구현한 클래스
     */
    public static void setReplyActionListenerClass(@NonNull Context context,
                                                   @NonNull Class<? extends ReplyActionListener> listenerClazz) {
        // The class is kept on the shared registry and saved in preferences, so the reply handler
        // finds it after a process restart. Each call replaces the class set before.
        ReplyListenerRegistry.InstanceHolder.INSTANCE.listenerClass = listenerClazz;
        ReplyListenerRegistry.saveListenerClass(context, listenerClazz);
    }

    /**
     * Xg 호환을 위한 리스너
     */
    public static class XgListener extends XGPushBaseReceiver {
        /**
         * Only onTextMessage does anything. The other receiver callbacks are left empty.
         */
        @Override
        public void onNotifactionShowedResult(Context context, XGPushShowedResult result) {
            // empty
        }

        @Override
        public void onNotifactionClickedResult(Context context, XGPushClickedResult result) {
            // empty
        }

        @Override
        public void onSetTagResult(Context context, int i, String s) {
            // empty
        }

        @Override
        public void onDeleteTagResult(Context context, int i, String s) {
            // empty
        }

        @Override
        public void onRegisterResult(Context context, int i, XGPushRegisterResult result) {
            // empty
        }

        @Override
        public void onUnregisterResult(Context context, int i) {
            // empty
        }

        @Override
        public void onTextMessage(Context context, XGPushTextMessage message) {
            PushNotifier.notifyXgMessage(context, message);
        }
    }

    /**
     * Fcm 호환을 위한 리스너
     */
    public static class FcmListener extends FirebaseMessagingService {
        /**
         * The notification payload takes priority. Title and body come from the data map only when
         * there is no notification block.
         */
        @Override
        public void onMessageReceived(RemoteMessage remoteMessage) {
            // A null message is ignored, so neither analytics nor the notifier is called.
            if (remoteMessage == null) { return; }
            String title;
            String text;
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            if (notification != null) {
                title = notification.getTitle();
                text = notification.getBody();
            } else {
                Map<String, String> data = remoteMessage.getData();
                title = data.get("title");
                text = data.get("body");
            }

            // The data entries are handed on (rich message, receipt), then title and body under
            // the keys ToastPushMessage.fromBundle reads; either value may be null.
            Bundle bundle = new Bundle();
            for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
            bundle.putString("title", title);
            bundle.putString("body", text);
            // Receipt is reported to analytics first, then the notification is posted, both from
            // the same bundle.
            PushAnalytics.onReceived(this, bundle);
            PushNotifier.notifyOpened(this, bundle);
        }
    }

    /**
     * GCM 호환을 위한 리스너
     */
    public static class GcmListener extends GcmListenerService {
        @Override
        public void onMessageReceived(String from, Bundle data) {
            // The received bundle is passed on whole, so every data key reaches analytics and the
            // notifier.
            PushAnalytics.onReceived(this, data);
            PushNotifier.notifyOpened(this, data);
        }
    }

    /**
     * 푸시 토큰 등록 후 서버 응답에 따른 결과를 받기 위한 interface.
     * @deprecated use {@link PushRegisterCallback#onRegister(PushRegisterResult)} instead.
     */
    @Deprecated
    public interface OnRegister {
        /**
         * Receives ERROR_SYSTEM_FAIL when the provider cannot issue a token; otherwise it receives
         * the code reported by the token API.
         */
        void fire(int code);
    }

    /**
     * 토큰 정보 요청 후 서버 응답에 따른 결과를 받기 위한 interface.
     * @deprecated use {@link PushQueryCallback#onQuery(PushQueryResult)} instead.
     */
    @Deprecated
    public interface OnQuery {
        /**
         * map is null when the provider fails to issue a token; otherwise it holds the token API's
         * query result.
         */
        void fire(int code, Map<String, Object> map);
    }
}
