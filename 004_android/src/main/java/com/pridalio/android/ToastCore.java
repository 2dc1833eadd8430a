package com.pridalio.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.application.ActivityLifecycleTracker;
import com.pridalio.android.collector.IndicatorCollector;
import com.pridalio.android.device.DeviceInfo;
import com.pridalio.android.launching.LaunchingClient;
import com.pridalio.android.util.SecurePreferences;
import com.pridalio.android.util.TextUtil;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.UUID;

/**
 * Process-wide holder of the SDK's identifiers, manifest settings and the cross-feature processor.
 * ToastSdk is the public entry point.
 */
public class ToastCore {

    /**
     * The tag used to log to adb console.
     */
    private static final String LOG_TAG = "ToastCore";

    /**
     * Meta key for project identifier checking.
     */
    private static final String PROJECT_ID_META_KEY = "com.pridalio.sdk.ToastProjectId";

    /**
     * Launching service zone.
     */
    private static final String LAUNCH_ZONE_META_KEY = "com.pridalio.sdk.launching.ServiceZone";

    /**
     * Indicator service zone.
     */
    private static final String INDICATOR_ZONE_META_KEY =
            "com.pridalio.sdk.indicator.collector.ServiceZone";

    /**
     * Preferences name for persistence.
     */
    private static final String PREFERENCES_NAME = "com.pridalio.ToastCore.Preferences";

    /**
     * Preferences key to store installation identifier.
     */
    private static final String INSTALLATION_ID_KEY = "com.pridalio.InstallationId";

    /**
     * Preferences key to store device identifier.
     */
    private static final String DEVICE_ID_KEY = "com.pridalio.DeviceId";

    /**
     * Intent action that notifies when user identifier is changed. If the user identifier is
     * synchronized with other systems or should be tracked, receive the intent that has this
     * action. You can obtain updated user identifier by calling {@link #getUserId()} method.
     */
    public static final String USER_ID_CHANGED_ACTION = "com.pridalio.core.USER_ID_CHANGED";

    /**
     * Instance class for singleton implementation.
     * Due to lazy loading, we do not handle thread safety for the instance manually.
     */
    private static class Holder {

        /**
         * Class initialization creates exactly one instance on the first getInstance call.
         */
        private static final ToastCore INSTANCE = new ToastCore();
    }

    /**
     * Gets singleton instance.
     *
     * @return The singleton {@code ToastCore} instance
     */
    public static ToastCore getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Lock for user identifier synchronization.
     */
    private final Object userIdLock = new Object();

    /**
     * Cross feature processor for application detail.
     */
    @Nullable
    private CoreProcessor processor;

    /**
     * An Application context instance.
     */
    @Nullable
    private Context appContext;

    /**
     * Preferences for persistence data.
     */
    @Nullable
    private SecurePreferences preferences;

    /**
     * Project identifier read from the application metadata.
     */
    @Nullable
    private String projectId;

    /**
     * Service zone for Launching.
     */
    @NonNull
    private ServiceZone launchZone = ServiceZone.REAL;

    /**
     * Service zone for Indicator.
     */
    @NonNull
    private ServiceZone indicatorZone = ServiceZone.REAL;

    /**
     * Installation identifier to identify client uniquely. (Auto-generated value)
     */
    @Nullable
    private String installationId;

    /**
     * Fallback installation identifier generated once per process. (Auto-generated value)
     */
    @Nullable
    private String fallbackInstallationId;

    /**
     * Session identifier renewed when an activity is first created. (Auto-generated value)
     */
    @Nullable
    private String sessionId;

    /**
     * Device identifier stored in preferences. (Auto-generated value)
     */
    @Nullable
    private String deviceId;

    /**
     * User identifier to identify application users on demand. (User-defined value)
     */
    @Nullable
    private String userId;

    /**
     * Creates default instance.
     */
    private ToastCore() {
    }

    /**
     * Initializes core components.
     *
     * @param context An application context
     */
    void initialize(@NonNull Context context) {
        // Assigned first, because getApplicationContext and the user ID broadcast depend on it.
        appContext = context.getApplicationContext();

        // The cast requires the application context to be an Application; anything else throws
        // ClassCastException.
        trackActivities((Application) appContext);

        readMetaData(context);

        // Creates a processor that handles jobs of cross-functional.
        if (!TextUtil.isEmpty(projectId)) {
            processor = new CoreProcessor(context,
                    new LaunchingClient(context, launchZone, projectId),
                    new IndicatorCollector(context, indicatorZone));
        }
    }

    /**
     * Gets application context passed.
     *
     * @return A {@link Context} instance passed when initialization
     * @throws IllegalStateException If it is not initialized yet
     */
    @NonNull
    public Context getApplicationContext() {
        if (appContext == null) {
            throw new IllegalStateException("You must initialize the Toast SDK by calling "
                    + "ToastSdk.initialize(Context).");
        }
        return appContext;
    }

    /**
     * Sets optional policies user want to give.
     *
     * @param optionalPolicies Optional policies to compose app details information
     */
    void setOptionalPolicies(@Nullable List<String> optionalPolicies) {
        if (processor != null) {
            processor.setOptionalPolicies(optionalPolicies);
        }
    }

    /**
     * Gets project identifier read from the application metadata.
     *
     * @return Project identifier
     */
    @Nullable
    public String getProjectId() {
        return projectId;
    }

    /**
     * Gets installation identifier. If there is no stored installation identifier, it will
     * create random UUID and store it.
     *
     * @param context A Context to manipulate {@link android.content.SharedPreferences}
     * @return Installation identifier
     */
    @NonNull
    public synchronized String getInstallationId(@NonNull Context context) {
        if (installationId == null) {
            SecurePreferences pref = getPreferences(context);
            // A fresh UUID is built as the default on every first call, but it is kept only when
            // nothing is stored yet.
            installationId = pref.getString(INSTALLATION_ID_KEY, generateUuid());
            // Written even when the value was read from storage, so the stored ID always equals
            // the returned one.
            pref.putString(INSTALLATION_ID_KEY, installationId);
        }
        return installationId;
    }

    /**
     * Gets the fallback installation identifier, a random UUID generated once per process.
     *
     * @return Fallback installation identifier
     */
    @NonNull
    public synchronized String getFallbackInstallationId() {
        if (fallbackInstallationId == null) {
            // Never persisted, so each process start gets a different value.
            fallbackInstallationId = generateUuid();
        }
        return fallbackInstallationId;
    }

    /**
     * Gets session ID to identify user session. You can use it on all features.
     *
     * @return Session identifier or {@code null} if session identifier is not assigned
     */
    @Nullable
    public String getSessionId() {
        // Null until a session starts, i.e. until an activity is created.
        return sessionId;
    }

    /**
     * Gets device identifier. It is derived from the Android ID, or generated randomly when the
     * Android ID is not available, and then stored in preferences.
     *
     * @param context A Context to manipulate {@link android.content.SharedPreferences}
     * @return Device identifier
     */
    @NonNull
    public synchronized String getDeviceId(@NonNull Context context) {
        if (deviceId == null) {
            SecurePreferences pref = getPreferences(context);
            // A stored ID takes precedence, so the ID stays the same even if the Android ID later
            // changes.
            deviceId = pref.getString(DEVICE_ID_KEY, null);
            if (deviceId == null) {
                // Derives a name-based UUID from the Android ID
                UUID uuid = null;
                String androidId = DeviceInfo.getAndroidId(context);
                if (!TextUtils.isEmpty(androidId)) {
                    try {
                        // A name-based (MD5) UUID: the same Android ID always gives the same
                        // device ID, even after preferences are cleared.
                        uuid = UUID.nameUUIDFromBytes(androidId.getBytes("UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        // UTF-8 is always supported, so in practice this path is not taken. If it
                        // were, a random UUID would be used.
                        e.printStackTrace();
                    }
                }
                // With no Android ID the ID is random, and it stays stable only as long as the
                // preferences survive.
                deviceId = uuid == null ? generateUuid() : uuid.toString();
                pref.putString(DEVICE_ID_KEY, deviceId);
            }
        }
        return deviceId;
    }

    /**
     * Sets user identifier. The method is public and can be called manually, however, you should
     * use {@link ToastSdk#setUserId(String)}} method instead.
     *
     * @param userId User identifier (user ID)
     * @see com.pridalio.android.ToastSdk#setUserId(String)
     */
    public void setUserId(@Nullable String userId) {
        synchronized (userIdLock) {
            // TextUtils.equals accepts nulls, so changes to or from null also broadcast. Setting
            // the same value does not.
            if (!TextUtils.equals(this.userId, userId)) {
                this.userId = userId;

                // Sends a broadcast intent to notify that the user identifier has been changed.
                Intent intent = new Intent(USER_ID_CHANGED_ACTION);
                // The intent carries no ID and is delivered later on the main thread, so receivers
                // must read the current value with getUserId.
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }
        }
    }

    /**
     * Gets user identifier. The method is public and can be called manually, however, you should
     * use {@link ToastSdk#getUserId()} method instead.
     *
     * @return The user identifier stored in the {@code ToastCore}
     * @see com.pridalio.android.ToastSdk#getUserId()
     */
    @Nullable
    public String getUserId() {
        synchronized (userIdLock) {
            return userId;
        }
    }

    /**
     * Gets single preferences that stores core identifiers. Thread-safe when it is initialized.
     *
     * @param context A Context to manipulate {@link android.content.SharedPreferences}.
     * @return {@link SecurePreferences} Preferences to store core identifiers
     */
    @NonNull
    private synchronized SecurePreferences getPreferences(@NonNull Context context) {
        if (preferences == null) {
            preferences = new SecurePreferences(context, PREFERENCES_NAME);
        }
        return preferences;
    }

    /**
     * Tracks the activities of the application to identify the session.
     *
     * @param application An {@link Application} to track activities
     */
    private void trackActivities(Application application) {
        ActivityLifecycleTracker.startTracking(application);

        // Activities created before tracking began start the session at once; otherwise the first
        // onActivityCreated starts it.
        final int count = ActivityLifecycleTracker.getCreatedActivityCount();
        if (count > 0) {
            renewSessionId();
        } else {
            ActivityLifecycleTracker.registerActivityLifecycleCallbacks(
                    new ActivityLifecycleTracker.ActivityLifecycleCallbacks() {

                        @Override
                        public void onActivityCreated(Activity activity) {
                            // Removes itself, so only the first created activity renews the
                            // session.
                            ActivityLifecycleTracker.unregisterActivityLifecycleCallbacks(this);
                            renewSessionId();
                        }

                        @Override
                        public void onActivityStarted(Activity activity) {

                        }

                        @Override
                        public void onActivityResumed(Activity activity) {

                        }

                        @Override
                        public void onActivityPaused(Activity activity) {

                        }

                        @Override
                        public void onActivityStopped(Activity activity) {

                        }

                        @Override
                        public void onActivityDestroyed(Activity activity) {

                        }
                    });
        }
    }

    /**
     * Renews the session identifier and activates the {@link CoreProcessor} to collect the
     * application informations.
     */
    private void renewSessionId() {
        // Replaces any earlier session ID, then activates the processor, which triggers the daily
        // job check.
        sessionId = generateUuid();

        if (processor != null) {
            processor.activate();
        }
    }

    /**
     * Generates UUID instance and returns its string representation.
     *
     * @return UUID string represented randomly
     */
    private static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Reads metadata from application AndroidManifest.xml.
     *
     * @param context A Context to read metadata
     */
    private void readMetaData(@NonNull Context context) {
        ApplicationInfo appInfo;
        PackageManager packageManager = context.getPackageManager();
        try {
            appInfo = packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            // Without package info or metadata, projectId stays null and both zones stay REAL.
            return;
        }

        if (appInfo == null || appInfo.metaData == null) {
            return;
        }

        Object appIdStr = appInfo.metaData.get(PROJECT_ID_META_KEY);
        // Non-String values are ignored, e.g. a numeric project ID that the manifest stores as a
        // number.
        if (appIdStr instanceof String) {
            projectId = (String) appIdStr;
        }

        Object launchingZone = appInfo.metaData.get(LAUNCH_ZONE_META_KEY);
        Object indicatorCollectorZone = appInfo.metaData.get(INDICATOR_ZONE_META_KEY);

        if (launchingZone instanceof String) {
            // Matching is case-insensitive, and unknown names fall back to REAL.
            launchZone = ServiceZone.toServiceZone((String) launchingZone, ServiceZone.REAL);
        }
        if (indicatorCollectorZone instanceof String) {
            indicatorZone = ServiceZone.toServiceZone((String) indicatorCollectorZone,
                    ServiceZone.REAL);
        }
    }
}
