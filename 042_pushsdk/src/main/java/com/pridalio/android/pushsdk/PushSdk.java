package com.pridalio.android.pushsdk;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.util.Map;

/**
 * Public entry point. register and query only delegate to PushService, which keeps one shared
 * state, so only one of the two can run at a time.
 */
public class PushSdk {

    /**
     * Values that represent success, failure and other errors defined in the Push SDK.
     *
     */
    public static final int ERROR_NONE = 0;
    public static final int ERROR_SYSTEM_FAIL = 1;
    public static final int ERROR_NETWORK_FAIL = 2;
    public static final int ERROR_SERVER_FAIL = 3;
    public static final int ERROR_ALREADY_IN_PROGRESS = 4;
    public static final int ERROR_INVALID_PARAMETERS = 5;
    public static final int ERROR_PERMISSION_REQUIRED = 6;
    public static final int ERROR_PARSE_JSON_FAIL = 7;

    /**
     * An activity object that is used as the context. (required)
     *
     */
    public static final String KEY_ACTIVITY = "activity";
    /**
     * The sender id that can be gotten from the Google Cloud Messaging or Firebase Cloud Messaging console. (required for GCM)
     *
     */
    public static final String KEY_SENDER_ID = "senderId";
    /**
     * Tencent access id. (required for TENCENT)
     *
     */
    public static final String KEY_ACCESS_ID = "accessId";
    /**
     * Tencent access key. (required for TENCENT)
     *
     */
    public static final String KEY_ACCESS_KEY = "accessKey";
    /**
     * The path where the push service is served.
     *
     */
    public static final String KEY_SERVER_URL = "serverUrl";
    /**
     * Set the type of device push.
     *
     */
    public static final String KEY_PUSH_TYPE = "pushType";
    /**
     * Whether the notification is on.
     *
     */
    public static final String KEY_AGREE_NOTIFICATION = "isNotificationAgreement";
    /**
     * Whether the ad is on.
     *
     */
    public static final String KEY_AGREE_AD = "isAdAgreement";
    /**
     * Whether the night ad is on.
     *
     */
    public static final String KEY_AGREE_NIGHT_AD = "isNightAdAgreement";
    /**
     * The channel of the device.
     *
     */
    public static final String KEY_CHANNEL = "channel";
    /**
     * A country where the new device exists.
     *
     */
    public static final String KEY_COUNTRY = "country";
    /**
     * A language set for a device.
     *
     */
    public static final String KEY_LANGUAGE = "language";
    /**
     * Timeout duration for Push HTTP API request.
     *
     */
    public static final String KEY_TIMEOUT = "timeout";
    /**
     * Push type for Google push service.
     *
     */
    public static final String PUSH_TYPE_GCM = "GCM";

    /**
     * Push type for Tencent push service.
     *
     */
    public static final String PUSH_TYPE_TENCENT = "TENCENT";

    /**
     * This method sets a new device on the push server to accept push notifications and ads, and to register an user with his or her ID.
     *
     * @param appKey
     *          The app key. (required)
     * @param userId
     *          The user id. (required)
     * @param callback
     *          The callback function receiving the response from the push server during the process of registration.
     * @param options
     *          ### Map settings for the necessary register protocols – Information of a user or devices
     *       + KEY_ACTIVITY: An activity object used as the context. (required)
     *       + KEY_CHANNEL: The channel of the device.
     *       + KEY_PUSH_TYPE: The type of PUSH – Use GCM for Google PUSH and TENCENT for Tencent PUSH. GCM by default.
     *       + KEY_SENDER_ID: Key generated when creating a new project in the Google Cloud Messaging / Firebase Cloud Messaging console. (Google - required)
     *       + KEY_ACCESS_ID / KEY_ACCESS_KEY: Tencent access id and key. (Tencent - required)
     * @return
     * A code for errors that might occur in any phases of registration; the callback gets such a code as well.
     * ERROR_NONE = 0 : successful on registration.
     * ERROR_SYSTEM_FAIL = 1 : failed on registration
     * ERROR_NETWORK_FAIL = 2 : failed on network
     * ERROR_SERVER_FAIL = 3 : registration on the push server has failed or has been rejected.
     * ERROR_ALREADY_IN_PROGRESS = 4 : it is being registered on the push server.
     * ERROR_INVALID_PARAMETERS = 5 : invalid options
     * ERROR_PERMISSION_REQUIRED = 6: permissions are not acquired
     * ERROR_PARSE_JSON_FAIL = 7: failed to parse json
     */
    public static int register(String appKey, String userId, PushSdk.OnRegister callback, Map<String, Object> options) {
        // ERROR_NONE means the request was started; the final code reaches callback later on the
        // main thread. For TENCENT the value comes from XgTokenRegistrar.
        return PushService.doRegister(appKey, userId, callback, options);
    }

    /**
     * This method is used for querying an user registered as a push receiver.
     *
     *
     * @param appKey
     *          The app key.
     * @param userId
     *          The user id.
     * @param callback
     *          The callback function receiving the response from the push server during the process of query.
     * @param options
     *          It is an options for querying: KEY_ACTIVITY (required), KEY_PUSH_TYPE, KEY_SENDER_ID, KEY_SERVER_URL, KEY_TIMEOUT.
     *
     * @return
     * A code for errors that might occur in any phases of query; the callback gets such a code as well.
     * ERROR_NONE = 0 : successful on query.
     * ERROR_SYSTEM_FAIL = 1 : failed on query
     * ERROR_NETWORK_FAIL = 2 : failed on network
     * ERROR_SERVER_FAIL = 3 : query or request on the push server has failed or has been rejected.
     * ERROR_ALREADY_IN_PROGRESS = 4 : it is being queried on the push server.
     * ERROR_INVALID_PARAMETERS = 5 : invalid options
     * ERROR_PERMISSION_REQUIRED = 6: permissions are not acquired
     * ERROR_PARSE_JSON_FAIL = 7: failed to parse json
     */
    public static int query(String appKey, String userId, PushSdk.OnQuery callback, Map<String, Object> options) {
        // As with register, ERROR_NONE only means the lookup was started. The outcome arrives
        // through callback.
        return PushService.doQuery(appKey, userId, callback, options);
    }

    /**
     * Fired once with the final code. It is not fired when register itself returns
     * ERROR_ALREADY_IN_PROGRESS or ERROR_INVALID_PARAMETERS, since the callback is stored only
     * after validation.
     */
    public interface OnRegister {
        void fire(int code);
    }

    /**
     * result is the server's token object copied into a map. It is null whenever code is not
     * ERROR_NONE.
     */
    public interface OnQuery {
        void fire(int code, Map<String, Object> result);
    }

    /**
     * Only text messages lead to a notification. Registration, tag, click and shown results are
     * not acted on here.
     */
    public static class XgListener extends XGPushBaseReceiver {

        @Override
        public void onRegisterResult(Context context, int i, XGPushRegisterResult xgPushRegisterResult) {
        }

        @Override
        public void onUnregisterResult(Context context, int i) {
        }

        @Override
        public void onSetTagResult(Context context, int i, String s) {
        }

        @Override
        public void onTextMessage(Context context, XGPushTextMessage xgPushTextMessage) {
            PushNotifier.showNotification(context, xgPushTextMessage.getTitle(), xgPushTextMessage.getContent());
        }

        @Override
        public void onNotifactionClickedResult(Context context, XGPushClickedResult xgPushClickedResult) {
        }

        @Override
        public void onNotifactionShowedResult(Context context, XGPushShowedResult xgPushShowedResult) {
        }

        @Override
        public void onDeleteTagResult(Context context, int i, String s) {
        }
    }

    public static class FcmListener extends FirebaseMessagingService {

        @Override
        public void onMessageReceived(RemoteMessage remoteMessage) {
            // Guard so a null message is ignored instead of being read.
            if ( remoteMessage == null ) {
                return;
            }

            // A notification payload supplies title and body directly; otherwise they are taken
            // from the data map.
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            if (notification == null) {
                // a data-only message carries title and body in its data payload
                Map<String, String> data = remoteMessage.getData();
                // Map.get gives null for absent keys, so a data message without title or body
                // still reaches showNotification with null text.
                PushNotifier.showNotification(this, data.get("title"), data.get("body"));
                return;
            }

            PushNotifier.showNotification(this, notification.getTitle(), notification.getBody());
        }
    }

    /**
     * Unlike FcmListener, this also logs a receipt. It uses the server URL and app key that
     * settings kept from the last register or query in this process.
     */
    public static class GcmListener extends GcmListenerService {

        @Override
        public void onMessageReceived(String s, Bundle bundle) {
            PushAnalytics.onReceived(PushService.getServerUrl(), PushService.getAppKey(), bundle);
            PushNotifier.showNotification(this, bundle.getString("title"), bundle.getString("body"));
        }
    }
}
