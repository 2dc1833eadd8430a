/*
 * Keeps push settings for the whole process in one lazily created instance, returned by
 * getPreferences. The constructor opens the common store, then copies any legacy FCM data into the
 * new layout before any caller sees the instance. Per-push-type stores are opened on first use and
 * cached in a map, so every later call for the same type reuses that store. Agreement and tenant
 * are saved as JSON strings. Their getters return null when the value is missing, empty or cannot
 * be parsed, so callers cannot tell an unset value from a damaged one.
 */
package com.pridalio.android.push.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.ToastPushAgreement;
import com.pridalio.android.push.ToastPushTenant;
import com.pridalio.android.util.SecurePreferences;
import com.pridalio.android.util.TextUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide store for push settings. Common values (app key, user id, zone, tenant, country,
 * language, device id) live in one SecurePreferences file named PREFERENCES_NAME. Token and
 * agreement live in a separate file per push type, e.g. "com.pridalio.PushCore.Preferences.FCM".
 */
public final class PushPreferences {
    /**
     * Used only as the log tag on the JSON failure paths of the agreement and tenant getters and
     * setters.
     */
    private static final String TAG = PushPreferences.class.getSimpleName();

    /**
     * Serves as the common file name as it stands and as the prefix of every per-type file name,
     * which adds SEPARATOR and the push type.
     */
    private static final String PREFERENCES_NAME = "com.pridalio.PushCore.Preferences";
    private static final String SEPARATOR = ".";

    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_ID = "user-id";
    private static final String KEY_APP_KEY = "app-key";
    private static final String KEY_SERVICE_ZONE = "service-zone";
    private static final String KEY_AGREEMENT = "agreement";
    private static final String KEY_TENANT = "tenant";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_DEVICE_ID = "did";

    /**
     * These three names are keys inside the agreement JSON object, not keys of the preference
     * file. Renaming one makes agreements that are already stored unreadable, and getAgreement
     * then returns null.
     */
    private static final String KEY_ALLOW_NOTIFICATIONS = "allow-notifications";
    private static final String KEY_ALLOW_ADVERTISEMENTS = "allow-advertisements";
    private static final String KEY_ALLOW_NIGHT_ADVERTISEMENTS = "allow-night-advertisements";

    /**
     * Keys inside the tenant JSON object stored under KEY_TENANT. Renaming one has the same effect
     * on stored tenants.
     */
    private static final String KEY_TENANT_ID = "tenant-id";
    private static final String KEY_TENANT_USER_ID = "tenant-user-id";

    /**
     * Set once by the first getPreferences call and never replaced, so the Context passed to later
     * calls is not used to build the common store.
     */
    private static PushPreferences sInstance;

    private SecurePreferences mPreferences;
    /**
     * Cache from push type to its store. An entry is created on the first request for that type
     * and kept for the life of the instance, so the Context passed on later requests for that type
     * is ignored.
     */
    private Map<String, SecurePreferences> mPushTypePreferences;

    /**
     * Synchronized so that two threads making the first call build only one instance and run the
     * legacy migration only once.
     */
    public static synchronized PushPreferences getPreferences(@NonNull Context context) {
        if (sInstance == null) {
            sInstance = new PushPreferences(context);
        }

        return sInstance;
    }

    private PushPreferences(@NonNull Context context) {
        // Must be assigned before the migration runs, because the migration writes country and
        // language through putCountry and putLanguage, which use this field.
        mPreferences = new SecurePreferences(context, getPreferencesName());
        // Must also exist before the migration, because migrateLegacyPreferences reads the token
        // through getPushTypePreferences, which reads and fills this map.
        mPushTypePreferences = new HashMap<>();

        // Only the "FCM" type is migrated, so legacy data for any other push type is never copied.
        migrateLegacyPreferences(context, "FCM");
    }

    private String getPreferencesName() {
        return PREFERENCES_NAME;
    }

    /**
     * For example, push type "FCM" gives the base name, then ".", then "FCM".
     */
    private String getPreferencesName(@NonNull String pushType) {
        return PREFERENCES_NAME + SEPARATOR + pushType;
    }

    /**
     * push type 별 설정을 저장하는 SecurePreferences 를 반환한다.
     *
     * @param context  context
     * @param pushType push type
     * @return SecurePreferences push type 별 설정을 저장하는 인스턴스
     */
    private SecurePreferences getPushTypePreferences(@NonNull Context context, @NonNull String pushType) {
        if (!mPushTypePreferences.containsKey(pushType)) {
            mPushTypePreferences.put(pushType, new SecurePreferences(context, getPreferencesName(pushType)));
        }

        return mPushTypePreferences.get(pushType);
    }

    @Nullable
    public String getToken(@NonNull Context context, @NonNull String pushType) {
        SecurePreferences pushTypePreferences = getPushTypePreferences(context, pushType);

        // Returns null when no token has been stored, or after putToken was called with null.
        return pushTypePreferences.getString(KEY_TOKEN, null);
    }

    public void putToken(@NonNull Context context, @NonNull String pushType, @Nullable String token) {
        SecurePreferences pushTypePreferences = getPushTypePreferences(context, pushType);

        // A null token removes the key rather than storing a value, so a later getToken returns
        // null.
        if (token == null) {
            pushTypePreferences.remove(KEY_TOKEN);
        } else {
            pushTypePreferences.putString(KEY_TOKEN, token);
        }
    }

    @Nullable
    public String getAppKey() {
        return mPreferences.getString(KEY_APP_KEY, null);
    }

    public void putAppKey(@NonNull String appKey) {
        mPreferences.putString(KEY_APP_KEY, appKey);
    }

    @Nullable
    public String getUserId() {
        return mPreferences.getString(KEY_USER_ID, null);
    }

    public void putUserId(@Nullable String userId) {
        if (userId == null) {
            mPreferences.remove(KEY_USER_ID);
        } else {
            mPreferences.putString(KEY_USER_ID, userId);
        }
    }

    @Nullable
    public ServiceZone getServiceZone() {
        String serviceZoneName = mPreferences.getString(KEY_SERVICE_ZONE, null);

        // A missing or empty zone name returns null without calling ServiceZone.toServiceZone.
        if (TextUtils.isEmpty(serviceZoneName)) {
            return null;
        }

        return ServiceZone.toServiceZone(serviceZoneName, ServiceZone.REAL);
    }

    public void putServiceZone(@NonNull ServiceZone serviceZone) {
        // Stored by enum name() so that getServiceZone can read it back by name.
        mPreferences.putString(KEY_SERVICE_ZONE, serviceZone.name());
    }

    @Nullable
    public ToastPushAgreement getAgreement(@NonNull Context context, @NonNull String pushType) {
        SecurePreferences pushTypePreferences = getPushTypePreferences(context, pushType);

        String agreementStr = pushTypePreferences.getString(KEY_AGREEMENT, null);

        // No agreement stored for this push type yields null, not an agreement with every flag
        // off.
        if (TextUtils.isEmpty(agreementStr)) {
            return null;
        }

        try {
            JSONObject agreementJson = new JSONObject(agreementStr);

            // getBoolean throws JSONException when a key is absent or not a boolean, so a stored
            // object that lacks any one of the three flags makes the whole method return null.
            boolean isNotificationAgreement = agreementJson.getBoolean(KEY_ALLOW_NOTIFICATIONS);
            boolean isAdvertisementAgreement = agreementJson.getBoolean(KEY_ALLOW_ADVERTISEMENTS);
            boolean isNightAdvertisementAgreement = agreementJson.getBoolean(KEY_ALLOW_NIGHT_ADVERTISEMENTS);

            return ToastPushAgreement.newBuilder(isNotificationAgreement)
                    .setAllowAdvertisements(isAdvertisementAgreement)
                    .setAllowNightAdvertisements(isNightAdvertisementAgreement)
                    .build();
        } catch (JSONException e) {
            PushLog.e(TAG, "fail to get agreements from preferences", e);
            return null;
        }
    }

    public void putAgreement(@NonNull Context context,
                             @NonNull String pushType,
                             @NonNull ToastPushAgreement agreement) {

        boolean isNotificationAgreement = agreement.allowNotifications();
        boolean isAdvertisementAgreement = agreement.allowAdvertisements();
        boolean isNightAdvertisementAgreement = agreement.allowNightAdvertisements();

        // For example, notifications on and both advertisement flags off are stored as
        // {"allow-notifications":true,"allow-advertisements":false,"allow-night-advertisements":false}.
        JSONObject agreementJson;
        try {
            agreementJson = new JSONObject()
                    .put(KEY_ALLOW_NOTIFICATIONS, isNotificationAgreement)
                    .put(KEY_ALLOW_ADVERTISEMENTS, isAdvertisementAgreement)
                    .put(KEY_ALLOW_NIGHT_ADVERTISEMENTS, isNightAdvertisementAgreement);
        } catch (JSONException e) {
            PushLog.e(TAG, "fail to put agreements to preferences", e);
            return;
        }

        // The store is opened and written only after the JSON has been built, so a build failure
        // leaves any earlier agreement in place.
        SecurePreferences pushTypePreferences = getPushTypePreferences(context, pushType);

        pushTypePreferences.putString(KEY_AGREEMENT, agreementJson.toString());
    }

    @Nullable
    public ToastPushTenant getTenant() {
        String tenantStr = mPreferences.getString(KEY_TENANT, null);

        // No tenant stored, or one cleared by putTenant(null), yields null.
        if (TextUtils.isEmpty(tenantStr)) {
            return null;
        }

        try {
            JSONObject tenantJson = new JSONObject(tenantStr);

            // getString throws JSONException when either key is absent, so a stored object missing
            // the id or the user id is logged and returned as null.
            String tenantId = tenantJson.getString(KEY_TENANT_ID);
            String tenantUserId = tenantJson.getString(KEY_TENANT_USER_ID);

            return new ToastPushTenant.Builder(tenantId)
                    .setUserId(tenantUserId)
                    .build();
        } catch (JSONException e) {
            PushLog.e(TAG, "fail to get tenant from preferences", e);
            return null;
        }
    }

    public void putTenant(@Nullable ToastPushTenant tenant) {
        if (tenant == null) {
            // Passing null clears the stored tenant, so getTenant returns null afterwards.
            mPreferences.remove(KEY_TENANT);
            return;
        }

        try {
            JSONObject tenantJson = new JSONObject()
                    .put(KEY_TENANT_ID, tenant.getId())
                    .put(KEY_TENANT_USER_ID, tenant.getUserId());

            // The write sits inside the try block, so when the JSON cannot be built the earlier
            // tenant stays stored.
            mPreferences.putString(KEY_TENANT, tenantJson.toString());
        } catch (JSONException e) {
            PushLog.e(TAG, "fail to put tenant to preferences", e);
        }
    }

    @Nullable
    public String getCountry() {
        return mPreferences.getString(KEY_COUNTRY, null);
    }

    public void putCountry(@NonNull String country) {
        mPreferences.putString(KEY_COUNTRY, country);
    }

    @Nullable
    public String getLanguage() {
        return mPreferences.getString(KEY_LANGUAGE, null);
    }

    public void putLanguage(@NonNull String language) {
        mPreferences.putString(KEY_LANGUAGE, language);
    }

    @Nullable
    public String getDeviceId() {
        return mPreferences.getString(KEY_DEVICE_ID, null);
    }

    public void putDeviceId(@NonNull String deviceId) {
        mPreferences.putString(KEY_DEVICE_ID, deviceId);
    }

    /**
     * migrates legacy preferences stored without push type separation.
     *
     * @param context  context
     * @param pushType 설정을 이전할 push type
     */
    private void migrateLegacyPreferences(@NonNull Context context, @NonNull String pushType) {

        // A non-empty token already in the new per-type store is the marker that the migration has
        // run. Once a token has been copied, later constructions stop here.
        String legacyToken = getToken(context, pushType);
        if (!TextUtil.isEmpty(legacyToken)) {
            return; // already migrated
        }

        final String DEFAULT_PREFERENCES_NAME = "toast.pushsdk";

        // The old global file supplies the app key and the user id. These two values form the name
        // of the per-user legacy file that holds the token.
        SharedPreferences globalPreferences = context.getSharedPreferences(DEFAULT_PREFERENCES_NAME, Context.MODE_PRIVATE);

        String legacyAppKey = globalPreferences.getString("appKey", null);
        String legacyUid = globalPreferences.getString("uid", null);

        // Both values are needed to build the legacy file name, so if either is missing or empty
        // nothing is migrated.
        if (TextUtil.isEmpty(legacyAppKey) || TextUtil.isEmpty(legacyUid)) {
            return; // no legacy data
        }

        // legacy preferences are named with GCM instead of FCM.
        String legacyPushType = "FCM".equals(pushType) ? "GCM" : pushType;

        // For example, app key "abc" and user id "u1" with push type FCM give
        // "toast.pushsdk.abc.u1@GCM".
        final String legacyPreferencesName = DEFAULT_PREFERENCES_NAME + "."
                + legacyAppKey + "."
                + legacyUid + "@"
                + legacyPushType;

        SharedPreferences legacyPreferences = context.getSharedPreferences(legacyPreferencesName, Context.MODE_PRIVATE);

        // Without a legacy token nothing is copied, even if the legacy file holds country,
        // language or agreement values.
        legacyToken = legacyPreferences.getString("token", null);
        if (TextUtil.isEmpty(legacyToken)) {
            return; // no legacy data
        }

        // The token is written first. Only a null country or language is skipped, so an empty
        // legacy string is still copied.
        putToken(context, pushType, legacyToken);

        String legacyCountry = legacyPreferences.getString("country", null);
        if (legacyCountry != null) {
            putCountry(legacyCountry);
        }

        String legacyLanguage = legacyPreferences.getString("language", null);
        if (legacyLanguage != null) {
            putLanguage(legacyLanguage);
        }

        // Flags missing from the legacy file read as false. As a result, an agreement is always
        // written once a token has been migrated.
        boolean isNotificationAgreement = legacyPreferences.getBoolean("isNotificationAgreement", false);

        boolean isAdvertisementAgreement = legacyPreferences.getBoolean("isAdAgreement", false);
        boolean isNightAdvertisementAgreement = legacyPreferences.getBoolean("isNightAdAgreement", false);

        ToastPushAgreement agreement = ToastPushAgreement.newBuilder(isNotificationAgreement)
                .setAllowAdvertisements(isAdvertisementAgreement)
                .setAllowNightAdvertisements(isNightAdvertisementAgreement)
                .build();

        putAgreement(context, pushType, agreement);

        // Only the per-user legacy file is cleared, and apply() writes asynchronously. The global
        // "toast.pushsdk" file keeps its appKey and uid.
        legacyPreferences.edit()
                .clear()
                .apply();
    }
}
