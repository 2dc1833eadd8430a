/*
 * Connects the Push SDK to the Gamebase Pushable interface so the game can register for push and
 * query push agreements. registerPush and queryPush both validate the settings map with
 * getParameterError first. On the first problem they report it through the callback and return.
 * Otherwise they pass appKey, uid and the whole map to the SDK. The SDK answers twice: once with
 * an immediate return code and later with a code given to a listener, and both codes are turned
 * into errors by getResultError. The class keeps no state between calls, and init only logs
 * version strings.
 */
package com.pridalio.android.gamebase.push.tencent;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.Pushable;
import com.pridalio.android.pushsdk.PushSdk;

import java.util.Map;

/**
 * Each call works only on the settings map and callback it is given, so calls do not depend on one
 * another.
 */
public class PushTencentAdapter implements Pushable {

    private static final String TAG    = PushTencentAdapter.class.getSimpleName();
    /**
     * The canonical class name is passed as the domain of every error this adapter creates.
     */
    private static final String DOMAIN = PushTencentAdapter.class.getCanonicalName();

    /**
     * Maps a PushSdk result code to an error. 0 means success and yields null. Codes 1-7 become
     * error PUSH_EXTERNAL_LIBRARY_ERROR, with the SDK code kept as the cause. Any other code
     * becomes PUSH_UNKNOWN_ERROR, e.g. 42 gives "Push unknown error : 42".
     */
    private GamebaseException getResultError(final int errorCode) {
        if (errorCode == 0) {
            return null;
        }

        // The switch both picks the message text and decides which error code is used: for
        // example, 3 builds "Push error : ERROR_SERVER_FAIL", while an unlisted code sets this
        // flag.
        boolean unknownError = false;
        StringBuilder sb = new StringBuilder();

        sb.append("Push error : ");

        switch (errorCode) {
            case 1:
                sb.append("ERROR_SYSTEM_FAIL");
                break;
            case 2:
                sb.append("ERROR_NETWORK_FAIL");
                break;
            case 3:
                sb.append("ERROR_SERVER_FAIL");
                break;
            case 4:
                sb.append("ERROR_ALREADY_IN_PROGRESS");
                break;
            case 5:
                sb.append("ERROR_INVALID_PARAMETERS");
                break;
            case 6:
                sb.append("ERROR_PERMISSION_REQUIRED");
                break;
            case 7:
                sb.append("ERROR_PARSE_JSON_FAIL");
                break;
            default:
                unknownError = true;
                break;
        }

        GamebaseException error = null;
        if (!unknownError) {
            // For a known code, the symbolic name is logged and also appended to the error
            // message, e.g. 5 logs "Push error : ERROR_INVALID_PARAMETERS".
            Logger.w(TAG, sb.toString());
            error = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.PUSH_EXTERNAL_LIBRARY_ERROR, sb.toString(), new GamebaseException("PushSdk", errorCode, ""));
        } else {
            String errorMsg = "Push unknown error : " + errorCode;
            Logger.w(TAG, errorMsg);
            error = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.PUSH_UNKNOWN_ERROR, errorMsg);
        }

        return error;
    }

    /**
     * Returns the first missing setting as error code INVALID_PARAMETER, or null when every
     * required key is present. Checks run in order, so only one problem is reported per call.
     * The String casts throw ClassCastException if a value has another type.
     */
    private GamebaseException getParameterError(@NonNull Map<String, Object> settings) {
        // @NonNull is not enforced at run time, so a null map is still checked here rather than
        // failing on the first get.
        if (settings == null) {
            return GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "Settings are null");
        }

        {
            String appKey = (String) settings.get("appKey");
            if (TextUtils.isEmpty(appKey)) {
                return GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "AppKey is empty");
            }
        }

        // Only presence is checked; the value's type is not inspected here.
        if (settings.get("activity") == null) {
            return GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "Activity is null");
        }

        String pushType = (String) settings.get("pushType");
        if (TextUtils.isEmpty(pushType)) {
            return GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "PushType is empty");
        } else {
            // The comparison ignores case, so "gcm" or "Tencent" match; any other non-empty type
            // passes with no type-specific keys required.
            if (pushType.equalsIgnoreCase("GCM")) {
                String senderId = (String) settings.get("senderId");
                if (TextUtils.isEmpty(senderId)) {
                    return GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "SenderId is empty");
                }
            } else if (pushType.equalsIgnoreCase("TENCENT")) {
                String accessId = (String) settings.get("accessId");
                if (TextUtils.isEmpty(accessId)) {
                    return GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "AccessId is empty");
                }

                String accessKey = (String) settings.get("accessKey");
                if (TextUtils.isEmpty(accessKey)) {
                    return GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "AccessKey is empty");
                }
            }
        }

        // If not exists extra data, return error.
        if (settings.get("isNotificationAgreement") == null) {
            return GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "AgreeNotification is null");
        }

        // As with the notification agreement, the value only has to be non-null, so a false
        // Boolean passes this check.
        if (settings.get("isAdAgreement") == null) {
            return GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "AdAgreement is null");
        }

        if (settings.get("isNightAdAgreement") == null) {
            return GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "NightAdAgreement is null");
        }

        return null;
    }

    /**
     * Logs the adapter and Push SDK versions.
     */
    public void init() {
        // The SDK version is a fixed literal here, not read from the SDK at run time.
        String pushSDKVersion = "1.4.0";
        String version = PushAdapterVersion.BUILD;
        Logger.d(TAG, "Push Adapter Version: " + version);
        Logger.d(TAG, "Push SDK Version: " + pushSDKVersion);
    }

    /**
     * Registers for push through the Push SDK.
     *
     * @param settings : push settings (appKey, uid, pushType, agreements, ...)
     * @param callback : result callback
     */
    public void registerPush(@NonNull final Map<String, Object> settings, @NonNull final PushCallback callback) {
        Logger.d(TAG, "registerPush()");

        GamebaseException error = getParameterError(settings);
        if (error != null) {
            callback.onError(error);
            return;
        }

        // uid is not validated, so a missing uid reaches the SDK as null.
        String appKey = (String) settings.get("appKey");
        String userId = (String) settings.get("uid");
        // The listener fires with the SDK's result code: 0 leads to onSuccess, and any other code
        // leads to onError with the mapped error.
        int ret = PushSdk.register(appKey, userId, new PushSdk.OnRegister() {
            @Override
            public void fire(int code) {
                GamebaseException error = getResultError(code);
                if (error == null) {
                    Logger.d(TAG, "registerPush() succeeded.");
                    callback.onSuccess();
                } else {
                    callback.onError(error);
                }
            }
        }, settings);

        // The return value of register is checked separately from the listener code; a non-zero
        // value is reported through onError right away.
        error = getResultError(ret);
        if (error != null) {
            callback.onError(error);
        }
    }

    /**
     * Queries the push configuration through the Push SDK.
     *
     * @param settings : push settings (appKey, uid, pushType, agreements, ...)
     * @param callback : result callback
     */
    public void queryPush(@NonNull final Map<String, Object> settings, @NonNull final PushConfigurationCallback callback) {
        Logger.d(TAG, "queryPush()");

        // Validation is the same as for registration, so a query also needs the agreement keys and
        // the pushType-specific keys.
        GamebaseException error = getParameterError(settings);
        if (error != null) {
            callback.onError(error);
            return;
        }

        String key = (String) settings.get("appKey");
        String uid = (String) settings.get("uid");
        // A successful listener code still needs the data map to hold the three agreement values
        // before onSuccess is called.
        int ret = PushSdk.query(key, uid, new PushSdk.OnQuery() {
            @Override
            public void fire(int code, Map<String, Object> data) {
                GamebaseException error = getResultError(code);
                if (error == null) {
                    PushConfiguration configuration = null;
                    try {
                        // Each agreement must be a Boolean. A wrong type throws ClassCastException
                        // and a null data map throws NullPointerException; both are caught below
                        // and reported as error code INVALID_JSON_FORMAT.
                        configuration = new PushConfiguration((Boolean) data.get("isNotificationAgreement"),
                                (Boolean) data.get("isAdAgreement"),
                                (Boolean) data.get("isNightAdAgreement"));
                    } catch (Exception e) {
                        Logger.w(TAG, "queryPush() Exception : " + e.getMessage());
                        callback.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_JSON_FORMAT, e.getMessage(), e));
                        return;
                    }

                    Logger.d(TAG, "queryPush() succeeded.");
                    callback.onSuccess(configuration);
                } else {
                    callback.onError(error);
                }
            }
        }, settings);

        // As in registerPush, a non-zero return code from query is reported immediately,
        // separately from the listener.
        error = getResultError(ret);
        if (error != null) {
            callback.onError(error);
        }
    }
}
