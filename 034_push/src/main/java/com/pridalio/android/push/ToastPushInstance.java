package com.pridalio.android.push;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.push.flow.RegisterTokenFlow;
import com.pridalio.android.push.flow.QueryTokenInfoFlow;
import com.pridalio.android.push.flow.UnregisterTokenFlow;
import com.pridalio.android.push.flow.UserTagFlow;
import com.pridalio.android.push.internal.PushPreferences;
import com.pridalio.android.push.tag.UserTagCallback;
import com.pridalio.android.util.TextUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Holds one push setup per app key; the static map registers instances by the key from their
 * configuration.
 */
public class ToastPushInstance {
    @NonNull
    private static final String TAG = ToastPushInstance.class.getSimpleName();

    @NonNull
    private final Context context;
    @NonNull
    private final PushPreferences preferences;
    private boolean defaultInstance;
    @NonNull
    private final PushService service;
    @NonNull
    private final ToastPushConfiguration configuration;
    @Nullable
    private String userId;
    @Nullable
    private ToastPushTenant tenant;

    /**
     * Keyed by app key. Access goes only through the synchronized static methods so that check and
     * put happen under one lock.
     */
    @NonNull
    private static final Map<String, ToastPushInstance> INSTANCES = new HashMap<>();

    @NonNull
    public synchronized static ToastPushInstance newInstance(@NonNull String pushType,
            @NonNull ToastPushConfiguration configuration) {
        // Validation runs before the map is read, so a rejected call leaves any registered
        // instance untouched.
        validatePushType(pushType);
        validateConfiguration(configuration);

        String appKey = configuration.getAppKey();
        // An existing non-default instance for the same app key is replaced by the new one, with
        // only a warning. The default instance is never replaced here.
        if (INSTANCES.containsKey(appKey)) {
            PushLog.w(TAG, "ToastPushInstance of the same AppKey already exists!");
            ToastPushInstance instance = INSTANCES.get(appKey);
            if (instance != null && instance.isDefaultInstance()) {
                throw new IllegalStateException("Default ToastPushInstance cannot be reinitialized. Please use \"ToastPush#initialize\"");
            }
        }

        ToastPushInstance instance = new ToastPushInstance(pushType, configuration);
        INSTANCES.put(appKey, instance);
        return instance;
    }

    public synchronized static boolean hasInstance(@NonNull String appKey) {
        return INSTANCES.containsKey(appKey);
    }

    @Nullable
    public synchronized static ToastPushInstance getInstance(@NonNull String appKey) {
        return INSTANCES.get(appKey);
    }

    private static void validateConfiguration(@NonNull ToastPushConfiguration configuration) {
        if (TextUtil.isEmpty(configuration.getAppKey())
                || TextUtil.isEmpty(configuration.getCountry())
                || TextUtil.isEmpty(configuration.getLanguage())) {
            PushLog.e(TAG, "Invalid configuration.");
            throw new IllegalStateException("Invalid configuration.");
        }
    }

    private static void validatePushType(@NonNull String pushType) {
        // "FCM" and "TENCENT" (the types PushServiceFactory creates) are accepted, compared
        // case-sensitively. A null push type fails with a NullPointerException rather than this
        // exception.
        if (!pushType.equals("FCM") && !pushType.equals("TENCENT")) {
            throw new IllegalStateException("Invalid push type.");
        }
    }

    private ToastPushInstance(@NonNull String pushType,
            @NonNull ToastPushConfiguration configuration) {
        // The application context is kept when one is available, so the instance does not hold a
        // shorter-lived context such as an Activity. Otherwise the given context is used as is.
        Context context = configuration.getContext();
        if (context.getApplicationContext() != null) {
            context = context.getApplicationContext();
        }
        this.context = context;
        this.preferences = PushPreferences.getPreferences(context);
        this.service = PushServiceFactory.createService(context, pushType);
        this.configuration = configuration;
    }

    /**
     * An enabled instance is the one registered under its app key (see getInstance); disabling
     * removes it from the map, unless another instance has taken its place there.
     */
    public void setEnabled(boolean enabled) {
        synchronized (ToastPushInstance.class) {
            String appKey = configuration.getAppKey();
            if (enabled) {
                INSTANCES.put(appKey, this);
            } else if (INSTANCES.get(appKey) == this) {
                INSTANCES.remove(appKey);
            }
        }
    }

    public boolean isDefaultInstance() {
        return defaultInstance;
    }

    /**
     * Package-private: only code in this package can mark an instance as the default, which blocks
     * later re-creation through newInstance.
     */
    void setDefaultInstance(boolean defaultInstance) {
        this.defaultInstance = defaultInstance;
    }

    @NonNull
    public PushService getService() {
        return service;
    }

    @NonNull
    public String getPushType() {
        return service.getPushType();
    }

    @NonNull
    public ToastPushConfiguration getConfiguration() {
        return configuration;
    }

    @Nullable
    public String getUserId() {
        return userId;
    }

    /**
     * Set the user ID for this application.
     *
     * @param userId A user ID to set.
     */
    public void setUserId(@Nullable String userId) {
        // Kept in memory only; unlike the tenant, it is not written to preferences.
        this.userId = userId;
    }

    @Nullable
    public ToastPushTenant getTenant() {
        return tenant;
    }

    public void setTenant(@Nullable ToastPushTenant tenant) {
        // Stored both in memory and in preferences. A null tenant is passed on to preferences as
        // well.
        this.tenant = tenant;
        preferences.putTenant(tenant);
    }

    /**
     * Returns the latest token of the device.
     * <p>
     * Returns null if no token has been stored or if the token has been unregistered.
     *
     * @return Latest push token.
     */
    @Nullable
    public String getLatestToken() {
        // Stored tokens are keyed by push type, so switching push type yields a different or
        // missing token.
        return preferences.getToken(context, service.getPushType());
    }

    @Nullable
    public ToastPushAgreement getLatestAgreement() {
        return preferences.getAgreement(context, service.getPushType());
    }

    /**
     * Register received token to Toast Push Server.
     * 
     * @param context Application context.
     * @param agreement Notification acceptance agreement.
     * @param callback The listener object to be invoked the token-register result.
     */
    public void registerToken(@NonNull Context context,
            @Nullable ToastPushAgreement agreement, @NonNull RegisterTokenCallback callback) {
        new RegisterTokenFlow(context, this, agreement, callback).execute();
    }

    /**
     * Request push token information to Toast Push Server.
     *
     * @param context  Application context.
     * @param callback The listener object to be invoked the query-token-info result.
     */
    public void queryTokenInfo(@NonNull Context context,
            @NonNull QueryTokenInfoCallback callback) {
        new QueryTokenInfoFlow(context, this, callback).execute();
    }

    /**
     * Unregister push token associated with Toast Push Server.
     * <p>
     * On success, the stored token is cleared.
     *
     * @param context  Application context.
     * @param callback The listener object to be invoked the unregister-token result.
     */
    public void unregisterToken(@NonNull Context context,
            @NonNull UnregisterTokenCallback callback) {
        new UnregisterTokenFlow(context, this, new UnregisterTokenCallback() {
            @Override
            public void onUnregister(@NonNull PushResult result, @Nullable String unregisteredToken) {
                // The stored token is cleared only on success and before the caller's callback
                // runs, so the callback already sees the cleared state. On failure the stored
                // token is kept.
                if (result.isSuccess()) {
                    // This uses the context argument of this method, which shadows the field.
                    preferences.putToken(context, getPushType(), null);
                }
                callback.onUnregister(result, unregisteredToken);
            }
        })
        .execute();
    }

    /**
     * Query user tags.
     *
     * @param callback The listener object to be invoked the user tags query result.
     */
    public void getUserTag(@NonNull UserTagCallback callback) {
        // Reading and removing all tags send a null tag set; the other operations send the
        // caller's set.
        new UserTagFlow(context, this,
                "GET", null, callback).execute();
    }

    /**
     * Upsert user tags.
     *
     * @param tagIds A set of target user tags.
     * @param callback The listener object to be invoked the user tags upsert result.
     */
    public void setUserTag(@NonNull Set<String> tagIds, @NonNull UserTagCallback callback) {
        new UserTagFlow(context, this,
                "SET", tagIds, callback).execute();
    }

    /**
     * Append user tags.
     *
     * @param tagIds A set of target user tags.
     * @param callback The listener object to be invoked the user tags update result.
     */
    public void addUserTag(@NonNull Set<String> tagIds, @NonNull UserTagCallback callback) {
        new UserTagFlow(context, this,
                "ADD", tagIds, callback).execute();
    }

    /**
     * Remove user tags.
     *
     * @param tagIds A set of target user tags.
     * @param callback The listener object to be invoked the user tags update result.
     */
    public void removeUserTag(@NonNull Set<String> tagIds, @NonNull UserTagCallback callback) {
        new UserTagFlow(context, this,
                "REMOVE", tagIds, callback).execute();
    }

    /**
     * Remove all user tags.
     *
     * @param callback The listener object to be invoked the user tags update result.
     */
    public void removeAllUserTag(@NonNull UserTagCallback callback) {
        new UserTagFlow(context, this,
                "REMOVE_ALL", null, callback).execute();
    }

}
