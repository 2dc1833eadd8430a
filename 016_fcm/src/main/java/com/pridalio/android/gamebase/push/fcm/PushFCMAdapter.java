package com.pridalio.android.gamebase.push.fcm;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.Pushable;
import com.pridalio.android.pushsdk.PushSdk;

/**
 * Handles request/callback for push notification
 */
public class PushFCMAdapter implements Pushable {
    private static final String TAG = PushFCMAdapter.class.getSimpleName();
    private static final String DOMAIN = PushFCMAdapter.class.getCanonicalName();

    /**
     * Maps a PushSdk result code to an error, or null for 0 (success). Codes 1 to 7 become error
     * PUSH_EXTERNAL_LIBRARY_ERROR and keep the raw code in a nested "PushSdk" exception. For
     * example, 2 gives "Push error : ERROR_NETWORK_FAIL". Any other code becomes
     * PUSH_UNKNOWN_ERROR, with no nested exception.
     */
    private GamebaseException getResultError(int errorCode) {
        GamebaseException error = null;
        if (errorCode == 0) {
            return error;
        }

        boolean unknown = false;

        StringBuilder sb = new StringBuilder();
        sb.append("Push error : ");
        switch (errorCode) {
            case 1: {
                sb.append("ERROR_SYSTEM_FAIL");
                break;
            }
            case 2: {
                sb.append("ERROR_NETWORK_FAIL");
                break;
            }
            case 3: {
                sb.append("ERROR_SERVER_FAIL");
                break;
            }
            case 4: {
                sb.append("ERROR_ALREADY_IN_PROGRESS");
                break;
            }
            case 5: {
                sb.append("ERROR_INVALID_PARAMETERS");
                break;
            }
            case 6: {
                sb.append("ERROR_PERMISSION_REQUIRED");
                break;
            }
            case 7: {
                sb.append("ERROR_PARSE_JSON_FAIL");
                break;
            }
            default: {
                unknown = true;
                break;
            }
        }

        // The message is logged at warn level before the error is built, so every failure reaches
        // the log even if the caller drops the callback.
        if (!unknown) {
            Logger.w(TAG, sb.toString());
            error = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.PUSH_EXTERNAL_LIBRARY_ERROR, sb.toString(),
                    new GamebaseException("PushSdk", errorCode, ""));
        } else {
            String msg = "Push unknown error : " + errorCode;
            Logger.w(TAG, msg);
            error = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.PUSH_UNKNOWN_ERROR, msg);
        }

        return error;
    }

    /**
     * Returns the first problem found as error INVALID_PARAMETER, or null when every required key
     * is present. The order of checks decides which message the caller sees when several keys
     * are missing.
     */
    private GamebaseException getParameterError(@NonNull java.util.Map<java.lang.String, java.lang.Object> settings) {
        // Checked even though the parameter is annotated @NonNull, because the annotation is not
        // enforced at runtime.
        if (settings == null) {
            return GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "Settings are null");
        }

        // Check for app key
        String appKey = (String) settings.get("appKey");
        if (TextUtils.isEmpty(appKey)) {
            return GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "AppKey is empty");
        }

        // Check for activity
        Object activity = settings.get("activity");
        if (activity == null) {
            return GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "Activity is null");
        }

        // Check for push type
        String pushType = (String) settings.get("pushType");
        if (TextUtils.isEmpty(pushType)) {
            return GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "PushType is empty");
        }

        // Check for sender id
        if (pushType.equalsIgnoreCase("GCM")) {
            String senderId = (String) settings.get("senderId");
            if (TextUtils.isEmpty(senderId)) {
                return GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "SenderId is empty");
            }
        } else if (pushType.equalsIgnoreCase("TENCENT")) {
            // Check for Access Id
            String accessId  = (String) settings.get("accessId");
            if (TextUtils.isEmpty(accessId)) {
                return GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "AccessId is empty");
            }

            // Check for Access Key
            String accessKey  = (String) settings.get("accessKey");
            if (TextUtils.isEmpty(accessKey)) {
                return GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "AccessKey is empty");
            }
        }

        // Check for push notification agreement
        Object agree = settings.get("isNotificationAgreement");
        if (agree == null) {
            return GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "AgreeNotification is null");
        }

        // Check for ad agreement
        Object adAgree = settings.get("isAdAgreement");
        if (adAgree == null) {
            return GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "AdAgreement is null");
        }

        // Check for night ad agreement
        Object nightAdAgree = settings.get("isNightAdAgreement");
        if (nightAdAgree == null) {
            return GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "NightAdAgreement is null");
        }

        return null;
    }

    /**
     * Initializes push module
     */
    @Override
    public void init() {
        String ver = "1.4.0";
        Logger.d(TAG, "Push Adapter Version: " + PushAdapterVersion.BUILD);
        Logger.d(TAG, "Push SDK Version: " + ver);
    }

    /**
     * Register push notification to server
     *
     * @param settings Push initialization settings
     * @param callback Register callback
     */
    @Override
    public void registerPush(@NonNull java.util.Map<java.lang.String, java.lang.Object> settings,
                             final @NonNull Pushable.PushCallback callback) {
        Logger.d(TAG, "registerPush()");

        // Validation runs before any SDK call, so a bad settings map never reaches
        // PushSdk.register.
        GamebaseException error = getParameterError(settings);
        if (error != null) {
            callback.onError(error);
            return;
        }

        String appKey = (String) settings.get("appKey");
        String playerId = (String) settings.get("uid");
        // The "uid" value is not validated and may be null here. The whole settings map is also
        // passed through to the SDK.
        int ret = PushSdk.register(appKey, playerId, new PushSdk.OnRegister() {
            @Override
            public void fire(int code) {
                // The asynchronous result is mapped with the same codes as the immediate return
                // value.
                GamebaseException error = getResultError(code);
                if (error == null) {
                    Logger.d(TAG, "registerPush() succeeded.");
                    callback.onSuccess();
                } else {
                    callback.onError(error);
                }
            }
        }, settings);

        // A nonzero immediate return from register() is reported through the same callback that
        // fire() uses.
        error = getResultError(ret);
        if (error != null) {
            callback.onError(error);
        }
    }

    /**
     * Gets push notification settings from server
     *
     * @param settings Push initialization settings
     * @param callback Query callback
     */
    @Override
    public void queryPush(@NonNull java.util.Map<java.lang.String, java.lang.Object> settings,
                          final @NonNull Pushable.PushConfigurationCallback callback) {
        Logger.d(TAG, "queryPush()");

        // Uses the same validation as registerPush, so both calls need the same settings keys.
        GamebaseException error = getParameterError(settings);
        if (error != null) {
            callback.onError(error);
            return;
        }

        String appKey = (String) settings.get("appKey");
        String playerId = (String) settings.get("uid");
        int ret = PushSdk.query(appKey, playerId, new PushSdk.OnQuery() {
            @Override
            public void fire(int code, java.util.Map<java.lang.String, Object> data) {
                GamebaseException error = getResultError(code);
                if (error == null) {
                    PushConfiguration config = null;
                    // Any exception while reading the agreement values is reported as error
                    // INVALID_JSON_FORMAT, with the cause attached. This includes a null data map
                    // or a value that is not a Boolean.
                    try {
                        config = new PushConfiguration((Boolean) data.get("isNotificationAgreement"),
                                (Boolean) data.get("isAdAgreement"),
                                (Boolean) data.get("isNightAdAgreement"));
                    } catch (Exception e) {
                        Logger.w(TAG, "queryPush() Exception : " + e.getMessage());
                        callback.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_JSON_FORMAT, e.getMessage(), e));
                        return;
                    }

                    Logger.d(TAG, "queryPush() succeeded.");
                    callback.onSuccess(config);
                } else {
                    callback.onError(error);
                }
            }
        }, settings);

        // A nonzero immediate return from query() is reported through the same callback that
        // fire() uses.
        error = getResultError(ret);
        if (error != null) {
            callback.onError(error);
        }

    }

}
