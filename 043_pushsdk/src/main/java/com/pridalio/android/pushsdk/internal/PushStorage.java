/*
 * Persists push registration settings and tokens in SharedPreferences. A global "toast.pushsdk"
 * file records the latest app key and user id. Per-registration settings and the token live in a
 * separate file keyed by app key, user id and provider, named by getPrefs. loadParams reads the
 * global file first to find which per-registration file to open, then rebuilds a PushParams,
 * returning null when a required value is missing. The single instance keeps a context field that
 * loadParams and loadToken dereference, so it must be set through withContext before either runs.
 */
package com.pridalio.android.pushsdk.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.pridalio.android.pushsdk.PushParams;
import com.pridalio.android.pushsdk.PushType;
import com.pridalio.android.pushsdk.annotations.PushProvider;
import com.pridalio.android.pushsdk.server.ServiceZones;
import com.pridalio.android.pushsdk.util.DeviceUtils;

import java.util.Locale;

/**
 * Storage of PushParams, PushToken
 */
public final class PushStorage {
    /**
     * A mutable field on the shared singleton; each withContext call overwrites it for every
     * caller.
     */
    public Context context;

    /**
     * Gets the shared PushStorage instance bound to the given context.
     * @param context Context
     * @return a PushStorage instance
     */
    private static PushStorage getInstance(@NonNull Context context) {
        // Rebinds the shared instance to this context and returns that same instance.
        return InstanceHolder.INSTANCE.withContext(context);
    }

    private PushStorage withContext(@NonNull Context context) {
        this.context = context;
        return this;
    }

    public static final class InstanceHolder {
        public static final PushStorage INSTANCE = new PushStorage();

        private InstanceHolder() {

        }
    }

    private PushStorage() {

    }

    /**
     * Gets the preferences for the given app key, user and push provider.
     * @param context Context
     * @param appKey Toast app key
     * @param userId user identifier
     * @param pushType push type
     * @return SharedPreference instance
     */
    public static SharedPreferences getPrefs(Context context, String appKey, String userId, String pushType) {
        // Example: appKey "k", userId "u" and pushType "GCM" give the file
        // "toast.pushsdk.k.u@GCM", so each user and provider pair keeps its own settings and
        // token.
        return context.getSharedPreferences("toast.pushsdk." + appKey + "." + userId + "@" + pushType, Context.MODE_PRIVATE);
    }

    /**
     * Saves push parameters in preferences.
     * @param params PushParams instance
     */
    private void saveParams(PushParams params) {
        SharedPreferences.Editor editor = context
                .getSharedPreferences("toast.pushsdk", Context.MODE_PRIVATE).edit();
        // loadParams reads these two keys first, and PushNotifier uses "appKey" as its
        // notification channel id.
        editor.putString("appKey", params.getAppKey());
        editor.putString("uid", params.getUserId());
        editor.apply();

        PushType pushType = params.getPushType();
        String providerName = pushType.getProvider();
        // The variable now points at an editor for the per-registration file; the global file's
        // edits were already applied above.
        editor = getPrefs(context, params.getAppKey(), params.getUserId(), providerName).edit();
        // Only TENCENT and GCM store identities; any other provider gets just the common fields
        // below.
        switch (providerName) {
            case "TENCENT":
                editor.putLong("accessId", (Long)pushType.getIdentity("accessId"));
                editor.putString("accessKey", (String)pushType.getIdentity("accessKey"));
                break;
            case "GCM":
                editor.putString("senderId", (String)pushType.getIdentity("senderId"));
                break;
        }

        // Stores the API URL rather than the zone itself; loadParams maps it back with
        // ServiceZones.getZoneForApiUrl.
        editor.putString("serverUrl", ServiceZones.getUrls(params.getServiceZone()).apiUrl);

        editor.putBoolean("isNotificationAgreement", params.isNotificationAgreement());
        editor.putBoolean("isAdAgreement", params.isAdAgreement());
        editor.putBoolean("isNightAdAgreement", params.isNightAdAgreement());
        editor.putString("channel", params.getChannel());
        editor.putString("country", params.getCountry());
        editor.putString("language", params.getLanguage());
        editor.apply();
    }

    /**
     * Gets PushParams in preferences.
     * @return PushParams instance, null if failing to find saved params.
     */
    public final PushParams loadParams(@PushProvider String providerName) {
        SharedPreferences prefs = context.getSharedPreferences("toast.pushsdk", Context.MODE_PRIVATE);

        String appKey = prefs.getString("appKey", null);
        String userId = prefs.getString("uid", null);

        // With no app key or user id saved yet, there is no per-registration file to look up.
        if (appKey == null || userId == null) {
            return null;
        }

        prefs = getPrefs(context, appKey, userId, providerName);

        PushType pushType = null;
        // For a provider other than TENCENT or GCM, pushType stays null and is passed to the
        // Builder as it is.
        switch (providerName) {
            case "TENCENT":
                // Long.MIN_VALUE marks a missing value, so a stored accessId equal to it is also
                // treated as absent.
                long accessId = prefs.getLong("accessId", Long.MIN_VALUE);
                String accessKey = prefs.getString("accessKey", null);
                if (accessId == Long.MIN_VALUE || accessKey == null) {
                    return null;
                }
                pushType = PushType.tencent(accessId, accessKey);
                break;
            case "GCM":
                String senderId = prefs.getString("senderId", null);
                if (senderId == null) {
                    return null;
                }
                pushType = PushType.gcm(senderId);
                break;
        }

        PushParams.Builder builder = new PushParams.Builder(context, appKey, userId, pushType);
        builder.setServiceZone(ServiceZones.getZoneForApiUrl(prefs.getString("serverUrl", null)));

        builder.setNotificationAgreement(prefs
                .getBoolean("isNotificationAgreement", false));
        builder.setAdAgreement(prefs
                .getBoolean("isAdAgreement", false));
        builder.setNightAdAgreement(prefs
                .getBoolean("isNightAdAgreement", false));
        // Defaults apply when a key is absent: channel "default", the device's country code and
        // the default locale's language.
        builder.setChannel(prefs.getString("channel", "default"));
        builder.setCountry(prefs.getString("country", DeviceUtils.getCountryCode(context)));
        builder.setLanguage(prefs.getString("language", Locale.getDefault().getLanguage()));

        return builder.build();
    }

    /**
     * Saves PushToken in preferences.
     * @param params PushParams
     * @param pushToken token string
     */
    private void saveToken(PushParams params, String pushToken) {
        String provider = params.getPushType().getProvider();

        // The token shares the per-registration file with the params, so a different app key, user
        // or provider finds no token.
        SharedPreferences.Editor editor = getPrefs(context, params.getAppKey(), params.getUserId(), provider).edit();
        editor.putString("token", pushToken);
        editor.apply();
    }

    /**
     * Gets PushToken in preferences.
     * @param params PushParams
     * @return token string, null if failing to find saved token.
     */
    public final String loadToken(PushParams params) {
        String provider = params.getPushType().getProvider();

        SharedPreferences prefs = getPrefs(context, params.getAppKey(), params.getUserId(), provider);
        // Returns null when no token has been stored for this app key, user and provider.
        return prefs.getString("token", null);
    }
}
