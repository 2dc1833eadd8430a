/*
 * Keeps a single push adapter, chosen by reflection from an FCM and a Tencent variant, and a
 * shared settings map that is filled in stages and handed to the adapter on each call. initialize
 * writes the base settings (zone-dependent server URL, app key, country, language, channel) and
 * the chosen adapter's type and credentials, then calls the adapter's init. registerPush and
 * queryPush add the activity, user ID and agreement flags to that same map before calling the
 * adapter, so values written by one call stay in the map for the next. Both methods report a
 * missing adapter or a missing login through their callback instead of throwing.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ReflectionException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.PushProvider;
import com.pridalio.android.gamebase.base.push.Pushable;

import java.util.HashMap;
import java.util.Map;

final class GamebasePush {
    private final static String TAG = GamebasePush.class.getSimpleName();
    private final static String DOMAIN = GamebasePush.class.getCanonicalName();

    /**
     * Parts joined into the server URL for every zone other than "real". The real zone leaves
     * serverUrl unset.
     */
    private final static String TCPUSH_SERVER_URL_PREFIX = "http://";
    private final static String TCPUSH_SERVER_URL = "api-push.cloud.pridalio.com";
    private final static String TCPUSH_DEFAULT_CHANNEL = "default";
    private final static String TCPUSH_TYPE_GCM = "GCM";
    private final static String TCPUSH_TYPE_TENCENT = "TENCENT";

    private final static String KEY_SENDER_ID = "senderId";
    private final static String KEY_ACCESS_ID = "accessId";
    private final static String KEY_ACCESS_KEY = "accessKey";
    private final static String KEY_AGREE_NOTIFICATION = "isNotificationAgreement";
    private final static String KEY_AGREE_AD = "isAdAgreement";
    private final static String KEY_AGREE_NIGHT_AD = "isNightAdAgreement";
    private final static String KEY_SERVER_URL = "serverUrl";
    private final static String KEY_PUSH_TYPE = "pushType";
    private final static String KEY_CHANNEL = "channel";
    private final static String KEY_COUNTRY = "country";
    private final static String KEY_LANGUAGE = "language";

    /**
     * Set only together with a call to initializePushSettings, which creates the map first. A
     * non-null mPushable therefore means mPushSettings is non-null too.
     */
    private Pushable mPushable = null;
    private Map<String, Object> mPushSettings = null;

    private GamebasePush() {
    }

    public static GamebasePush getInstance() {
        return Singleton.INSTANCE;
    }

    private static class Singleton {
        private static final GamebasePush INSTANCE = new GamebasePush();
    }

    /**
     * The map is created once and reused, so keys written by an earlier initialize, serverUrl
     * among them, stay unless they are overwritten. Example: zone "Alpha" is not "real", so
     * serverUrl becomes the prefix, then "alpha", a hyphen and the host.
     */
    private Map<String, Object> initializePushSettings() {
        Logger.v(TAG, "initializePushSettings()");

        if (mPushSettings == null) {
            mPushSettings = new HashMap<>();
        }

        String zoneType = GamebaseSystemInfo.getInstance().getZoneType();
        if (!zoneType.equalsIgnoreCase("real")) {
            String serverUrl = TCPUSH_SERVER_URL_PREFIX +
                               zoneType.toLowerCase() +
                               "-" +
                               TCPUSH_SERVER_URL;
            mPushSettings.put(KEY_SERVER_URL, serverUrl);
        }

        mPushSettings.put("appKey", GamebaseLaunching.getInstance().getAppKey("push"));
        mPushSettings.put(KEY_COUNTRY, GamebaseSystemInfo.getInstance().getCountryCode());
        mPushSettings.put(KEY_LANGUAGE, GamebaseSystemInfo.getInstance().getLanguageCode());
        mPushSettings.put(KEY_CHANNEL, TCPUSH_DEFAULT_CHANNEL);

        return mPushSettings;
    }

    private GamebaseException newErrorNotSupported() {
        return GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.NOT_SUPPORTED, "Push adapter is not exist");
    }

    /**
     * Probes FCM first, then Tencent. The first adapter found becomes mPushable and gets its push
     * type and credentials in the map. A second adapter that is found is only logged as a
     * duplicate and dropped, so FCM is kept when both are present.
     */
    void initialize(@NonNull GamebaseConfiguration cfg) {
        Logger.v(TAG, "initialize()");

        mPushable = null;
        boolean supported = false;

        String duplicatedErrorMsg = "Duplicated push adapter. Use only one push adapter!";

        try {
            final Pushable pushable = PushProvider.newPushable("FCM");
            if (pushable != null) {
                supported = true;
                mPushable = pushable;

                final Map<String, Object> serverSettings = initializePushSettings();
                serverSettings.put(KEY_PUSH_TYPE, TCPUSH_TYPE_GCM);
                serverSettings.put(KEY_SENDER_ID, cfg.getFCMSenderId());
            }
        } catch (RuntimeException e) {
            // A probe that throws a runtime or reflection exception counts as that adapter being
            // absent, and the next probe still runs.
            Logger.v(TAG, "This is not error : " + e.getMessage());
        } catch (ReflectionException e) {
            Logger.v(TAG, "This is not error : " + e.getMessage());
        }

        try {
            final Pushable pushable = PushProvider.newPushable("TENCENT");
            if (pushable != null) {
                if (supported) {
                    Logger.e(TAG, duplicatedErrorMsg);
                } else {
                    supported = true;
                    mPushable = pushable;

                    final Map<String, Object> serverSettings = initializePushSettings();
                    serverSettings.put(KEY_PUSH_TYPE, TCPUSH_TYPE_TENCENT);
                    serverSettings.put(KEY_ACCESS_ID, cfg.getTencentAccessId());
                    serverSettings.put(KEY_ACCESS_KEY, cfg.getTencentAccessKey());
                }
            }
        } catch (RuntimeException e) {
            Logger.v(TAG, "This is not error : " + e.getMessage());
        } catch (ReflectionException e) {
            Logger.v(TAG, "This is not error : " + e.getMessage());
        }

        // The adapter's init is called once, after both probes, on whichever adapter was kept.
        if (supported) {
            mPushable.init();
        } else {
            Logger.v(TAG, "There is not push module in this project");
        }
    }

    /**
     * The agreement flags in config are copied into the shared map with the activity and user ID,
     * and the whole map is passed to the adapter. The outcome becomes a single callback: null on
     * success or the adapter's exception.
     */
    public void registerPush(@NonNull final Activity activity, @NonNull final PushConfiguration config,
                             @NonNull final GamebaseCallback callback) {
        Logger.d(TAG, "registerPush(" + config + ")");

        if (mPushable == null) {
            callback.onCallback(newErrorNotSupported());
            return;
        }

        if (!GamebaseAuth.getInstance().isLogin()) {
            callback.onCallback(GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN));
            return;
        }

        // Checked after login, so a caller that is not logged in gets NOT_LOGGED_IN even when config is
        // null.
        if (config == null) {
            callback.onCallback(GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "PushConfiguration is null"));
            return;
        }

        // mPushSettings is non-null here because mPushable passed the null check above, and
        // initialize sets the two together.
        mPushSettings.put("activity", activity);
        mPushSettings.put("uid", Gamebase.getUserID());
        mPushSettings.put(KEY_AGREE_NOTIFICATION, config.pushEnabled);
        mPushSettings.put(KEY_AGREE_AD, config.adAgreement);
        mPushSettings.put(KEY_AGREE_NIGHT_AD, config.adAgreementNight);

        mPushable.registerPush(mPushSettings, new Pushable.PushCallback() {
            @Override
            public void onSuccess() {
                Logger.d(TAG, "registerPush().onSuccess()");
                callback.onCallback(null);
            }

            @Override
            public void onError(GamebaseException e) {
                Logger.w(TAG, "registerPush().onError() : " + e.getMessage());
                callback.onCallback(e);
            }
        });
    }

    /**
     * Follows the guard order of registerPush and needs no configuration argument. The adapter's
     * PushConfiguration is returned as (config, null), and a failure as (null, error).
     */
    public void queryPush(@NonNull final Activity activity,
                          @NonNull final GamebaseDataCallback<PushConfiguration> callback) {
        Logger.d(TAG, "queryPush()");

        if (mPushable == null) {
            callback.onCallback(null, newErrorNotSupported());
            return;
        }

        if (!GamebaseAuth.getInstance().isLogin()) {
            callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN));
            return;
        }

        mPushSettings.put("activity", activity);
        mPushSettings.put("uid", Gamebase.getUserID());
        // Resets the three agreement flags to false in the shared map, overwriting any values an
        // earlier registerPush left there, before the map goes to the adapter.
        mPushSettings.put(KEY_AGREE_NOTIFICATION, false);
        mPushSettings.put(KEY_AGREE_AD, false);
        mPushSettings.put(KEY_AGREE_NIGHT_AD, false);

        mPushable.queryPush(mPushSettings, new Pushable.PushConfigurationCallback() {
            @Override
            public void onSuccess(PushConfiguration config) {
                Logger.d(TAG, "registerPush().onSuccess()");
                callback.onCallback(config, null);
            }

            @Override
            public void onError(GamebaseException e) {
                Logger.w(TAG, "queryPush().onError() : " + e.getMessage());
                callback.onCallback(null, e);
            }
        });

    }

}
