package com.pridalio.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.LocalBroadcastManager;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.push.audit.PushAuditLogger;
import com.pridalio.android.push.flow.RegisterTokenFlow;
import com.pridalio.android.push.internal.PushPreferences;
import com.pridalio.android.push.listener.OnReceiveMessageListener;
import com.pridalio.android.push.listener.PushListener;
import com.pridalio.android.push.listener.PushListenerManager;
import com.pridalio.android.push.tag.UserTagCallback;
import com.pridalio.android.util.TextUtil;
import com.pridalio.android.util.UiThreadHelper;

import java.util.Set;

/**
 * ToastPush <b>initializes</b> Toast push service and handles token <b>register</b> and
 * <b>unregister</b>.
 */
public final class ToastPush {
    /**
     * Set the configuration required to use the ToastPush SDK with the "FCM" push type.
     *
     * @param configuration The configuration used to initialize the ToastPush SDK
     */
    @AnyThread
    public synchronized static void initialize(@NonNull ToastPushConfiguration configuration) {
        // Shorthand that always uses the "FCM" push type.
        initialize("FCM", configuration);
    }

    /**
     * Set the configuration required to use the ToastPush SDK.
     *
     * @param pushType      Push type to be used
     * @param configuration The configuration used to initialize the ToastPush SDK
     */
    @AnyThread
    public synchronized static void initialize(@NonNull String pushType,
                                               @NonNull ToastPushConfiguration configuration) {
        // A bad configuration is only logged, never thrown. Any existing instance stays active, so
        // isInitialized() keeps its previous answer.
        if (TextUtil.isEmpty(configuration.getAppKey()) ||
                configuration.getServiceZone() == null ||
                TextUtil.isEmpty(configuration.getCountry()) ||
                TextUtil.isEmpty(configuration.getLanguage())) {
            PushLog.e(TAG, "Invalid configuration.");
            return;
        }

        Context context = configuration.getContext();
        // Prefers the application context so the preferences and the broadcast receiver do not
        // hold an Activity. If it is null, the given context is kept.
        if (context.getApplicationContext() != null) {
            context = context.getApplicationContext();
        }

        // Configuration values are persisted before the instance is created, so calling initialize
        // again overwrites them.
        PushPreferences prefs = PushPreferences.getPreferences(context);
        prefs.putAppKey(configuration.getAppKey());
        prefs.putServiceZone(configuration.getServiceZone());
        prefs.putCountry(configuration.getCountry());
        prefs.putLanguage(configuration.getLanguage());

        // The user id receiver is registered only on the first successful initialize. Registering
        // it again would deliver each broadcast twice.
        if (instance == null) {
            // Register USER_ID_CHANGED broadcast receiver
            IntentFilter filter = new IntentFilter("com.pridalio.core.USER_ID_CHANGED");
            LocalBroadcastManager.getInstance(context).registerReceiver(userIdChangedReceiver,
                    filter);
        } else {
            // Disable instance and set new configure instance
            instance.setEnabled(false);
        }
        // The old instance is disabled first, then replaced. tokenRegistered is not reset here.
        instance = ToastPushInstance.newInstance(pushType, configuration);
        instance.setEnabled(true);
        // Seeds the instance with the current ToastSdk user id, so checkUserId sees a change only
        // if the id differs later.
        instance.setUserId(ToastSdk.getUserId());
    }

    /**
     * Check whether or not that the ToastPush SDK is initialized.
     *
     * @return if true, it means that the ToastPush SDK is initialized.
     */
    public synchronized static boolean isInitialized() {
        return instance != null;
    }

    /**
     * Registers Push provider token to Toast Push API. A Push provider's token is request to Push
     * provider server first. After complete the https request to the Push provider, register the
     * Push provider's token to Toast Push API. The user ID that you get from ToastSdk is used
     * as user.id parameter to request to Toast Push API.
     *
     * @param context  {@link Context} of current state
     * @param callback Callback for receiving token registration completion
     */
    @AnyThread
    public static void registerToken(@NonNull final Context context,
                                     @NonNull RegisterTokenCallback callback) {
        // Same as passing a null agreement.
        registerToken(context, null, callback);
    }

    /**
     * Registers Push provider token to Toast Push API. A Push provider's token is request to Push
     * provider server first. After complete the https request to the Push provider, register the
     * Push provider's token to Toast Push API. The user ID that you get from ToastSdk is used
     * as user.id parameter to request to Toast Push API.
     *
     * @param context   {@link Context} of current state
     * @param agreement {@link ToastPushAgreement Agreement} information for Push Notification
     *                  (Optional)
     * @param callback  Callback for receiving token registration completion
     */
    @AnyThread
    public synchronized static void registerToken(@NonNull final Context context,
                                                  @Nullable ToastPushAgreement agreement,
                                                  @NonNull final RegisterTokenCallback callback) {
        // Before initialize, the callback still runs exactly once, posted to the UI thread, with
        // NOT_INITIALIZE and null token info.
        if (instance == null) {
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onRegister(PushResult.newNotInitialize(), null);
                }
            });
            return;
        }

        // Syncs the user id before delegating. A changed id clears tokenRegistered.
        checkUserId(ToastSdk.getUserId());
        instance.registerToken(context, agreement, new RegisterTokenCallback() {
            @Override
            public void onRegister(@NonNull PushResult result, @Nullable TokenInfo tokenInfo) {
                // tokenRegistered becomes true only on success with non-null token info. It gates
                // the update flow run on user id changes.
                if (result.isSuccess() && tokenInfo != null) {
                    tokenRegistered = true;
                    // The stored user id is taken from the token info unless the token was
                    // registered for a tenant (it then carries the tenant id).
                    if (instance.getTenant() == null
                            || !tokenInfo.getToken().contains(instance.getTenant().getId())) {
                        // Update user id and prefs
                        PushPreferences prefs = PushPreferences.getPreferences(context);
                        prefs.putUserId(tokenInfo.getUserId());
                    }
                }
                // The caller's callback runs after the state update, on failure as well.
                callback.onRegister(result, tokenInfo);
            }
        });
    }

    /**
     * Queries registered token information. To query the token information, user.id is needed.
     * The user ID that you get from ToastSdk is used as user.id parameter to request to Toast
     * Push API.
     *
     * @param context  {@link Context} of current state
     * @param callback Callback for receiving ToastPush token query task completion
     */
    @AnyThread
    public synchronized static void queryTokenInfo(@NonNull final Context context,
                                                   @NonNull final QueryTokenInfoCallback callback) {
        if (instance == null) {
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onQuery(PushResult.newNotInitialize(), null);
                }
            });
            return;
        }

        checkUserId(ToastSdk.getUserId());
        instance.queryTokenInfo(context, callback);
    }

    /**
     * Unregisters Push provider token to Toast Push API. A Push provider's token is unregister to
     * Push provider server and unregister token registered to Toast Push API. The user ID that
     * you get from ToastSdk is used as user.id parameter to request to Toast Push API.
     *
     * @param context  {@link Context} of current state
     * @param callback Callback for receiving token unregistration completion
     */
    @AnyThread
    public synchronized static void unregisterToken(
            @NonNull final Context context,
            @NonNull final UnregisterTokenCallback callback) {
        if (instance == null) {
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PushResult result = PushResult.newNotInitialize();
                    callback.onUnregister(result, null);
                }
            });
            return;
        }

        checkUserId(ToastSdk.getUserId());
        instance.unregisterToken(context, new UnregisterTokenCallback() {
            @Override
            public void onUnregister(@NonNull PushResult result,
                                     @Nullable String unregisteredToken) {
                // The stored user id is cleared only on success, unless the token was a tenant's
                // (it then contains the tenant id).
                if (result.isSuccess() && unregisteredToken != null) {
                    if (instance.getTenant() == null
                            || !unregisteredToken.contains(instance.getTenant().getId())) {
                        // Update user id and prefs
                        PushPreferences prefs = PushPreferences.getPreferences(context);
                        prefs.putUserId(null);
                    }
                }
                // Cleared even on failure, so the user id update flow stays off until the next
                // successful registration.
                tokenRegistered = false;
                callback.onUnregister(result, unregisteredToken);
            }
        });
    }

    @AnyThread
    public synchronized static void setTenant(@Nullable ToastPushTenant tenant) {
        // There is no callback here, so "not initialized" is only logged.
        if (instance == null) {
            PushLog.e(TAG, PushResult.newNotInitialize().getMessage());
            return;
        }
        instance.setTenant(tenant);
    }

    /**
     * All tag calls follow the same steps: before initialize, NOT_INITIALIZE is posted to the UI
     * thread with a null result; otherwise the user id is synced and the call is delegated.
     */
    @AnyThread
    public static void getUserTag(@NonNull final UserTagCallback callback) {
        if (instance == null) {
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(PushResult.newNotInitialize(), null);
                }
            });
            return;
        }

        checkUserId(ToastSdk.getUserId());
        instance.getUserTag(callback);
    }

    @AnyThread
    public static void setUserTag(@NonNull final Set<String> tagIds,
                                  @NonNull final UserTagCallback callback) {
        if (instance == null) {
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(PushResult.newNotInitialize(), null);
                }
            });
            return;
        }

        checkUserId(ToastSdk.getUserId());
        instance.setUserTag(tagIds, callback);
    }

    @AnyThread
    public static void addUserTag(@NonNull final Set<String> tagIds,
                                  @NonNull final UserTagCallback callback) {
        if (instance == null) {
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(PushResult.newNotInitialize(), null);
                }
            });
            return;
        }

        checkUserId(ToastSdk.getUserId());
        instance.addUserTag(tagIds, callback);
    }

    @AnyThread
    public static void removeUserTag(@NonNull final Set<String> tagIds,
                                     @NonNull final UserTagCallback callback) {
        if (instance == null) {
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(PushResult.newNotInitialize(), null);
                }
            });
            return;
        }

        checkUserId(ToastSdk.getUserId());
        instance.removeUserTag(tagIds, callback);
    }

    @AnyThread
    public static void removeAllTags(@NonNull final UserTagCallback callback) {
        if (instance == null) {
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(PushResult.newNotInitialize(), null);
                }
            });
            return;
        }

        checkUserId(ToastSdk.getUserId());
        instance.removeAllUserTag(callback);
    }

    /**
     * Does not touch the instance, so it works before initialize.
     */
    public static void setOnReceiveMessageListener(@Nullable OnReceiveMessageListener listener) {
        PushListenerManager.getInstance()
                .setListener(PushListener.Type.RECEIVE_MESSAGE, listener);
    }

    // Syncs the instance's user id with the given one and resets the registered state on change
    private static void checkUserId(@Nullable String userId) {
        // Requires a non-null instance; every caller checks this first. TextUtils.equals treats
        // two nulls as equal, so null to null is no change.
        if (!TextUtils.equals(userId, instance.getUserId())) {
            instance.setUserId(userId);
            tokenRegistered = false;
        }
    }

    private static ToastPushInstance instance = null;
    /**
     * Read and written only under the ToastPush.class monitor in the synchronized methods and the
     * receiver.
     */
    private static boolean tokenRegistered = false;
    private static final String TAG = "ToastPush";
    @NonNull
    private static final BroadcastReceiver userIdChangedReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, Intent intent) {
                    // Read before taking the lock. This snapshot is the id applied to the instance
                    // and later persisted on success.
                    final String userId = ToastSdk.getUserId();
                    // Uses the same monitor as the static synchronized methods, so instance and
                    // tokenRegistered cannot change during the update.
                    synchronized (ToastPush.class) {
                        if (instance == null) {
                            return;
                        }

                        // The instance always takes the new id, even when no re-registration
                        // follows.
                        instance.setUserId(userId);
                        PushLog.i(TAG, "User id has been changed : " + userId);

                        // Start to update flow
                        if (!tokenRegistered) {
                            // Nothing has been registered yet, so the new id is first used by the
                            // next registerToken call.
                            return;
                        }

                        // A null or empty id does not trigger re-registration. The existing
                        // registration is left as it is.
                        if (TextUtils.isEmpty(userId)) {
                            return;
                        }

                        if (instance.getTenant() != null) {
                            // Tenant is set. Skip changing user id.
                            return;
                        }

                        // Re-registers with a null agreement, as registerToken(context, callback)
                        // does.
                        RegisterTokenFlow updateFlow = new RegisterTokenFlow(
                                context, instance, null, new RegisterTokenCallback() {
                            @Override
                            public void onRegister(@NonNull PushResult result, @Nullable
                            TokenInfo tokenInfo) {
                                // The stored user id changes only on success. A failure is sent to
                                // the audit log and tokenRegistered is left unchanged.
                                if (result.isSuccess()) {
                                    PushPreferences prefs =
                                            PushPreferences.getPreferences(context);
                                    prefs.putUserId(userId);
                                } else {
                                    PushAuditLogger.traceError(
                                            context,
                                            "REGISTER",
                                            "Failed  to update token by changed user id event",
                                            null,
                                            result.getCause());
                                }
                            }
                        });
                        updateFlow.execute();
                    }
                }
            };
}
