package com.pridalio.android;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.util.Validate;

import java.util.List;

/**
 * SDK management class.
 */
public class ToastSdk {

    /**
     * TAG of this class.
     */
    private static final String TAG = "ToastSdk";

    /**
     * Whether the SDK has been initialized.
     */
    private static boolean initialized = false;

    /**
     * {@code true} if debug logging is enabled.
     */
    private static boolean debugMode = false;

    /**
     * Disallow creating instance.
     */
    private ToastSdk() {
    }

    /**
     * Initializes SDK.
     *
     * @param applicationContext An application context instance
     */
    @SuppressWarnings("DeprecatedIsStillUsed")
    @Deprecated
    public static synchronized void initialize(@NonNull Context applicationContext) {
        // A second call only logs a warning; the first context stays in effect.
        if (initialized) {
            ToastLog.w(TAG, "It has already been initialized.");
            return;
        }

        // A null context fails here, before ToastCore is touched and before the flag is set.
        Validate.notNull(applicationContext, "context cannot be null.");

        ToastCore.getInstance().initialize(applicationContext);

        // Set only after ToastCore.initialize returns, so if that throws, a later call can try
        // again.
        initialized = true;
    }

    /**
     * Checks whether SDK is initialized or not.
     *
     * @return {@code true} if SDK is initialized, {@code false} otherwise
     */
    public static synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * Returns application context passed.
     *
     * @return {@link Context} passed when initialize
     * @throws IllegalStateException if SDK has not already been initialized
     */
    @NonNull
    public static Context getApplicationContext() {
        // Throws IllegalStateException until initialize has run.
        return ToastCore.getInstance().getApplicationContext();
    }

    /**
     * Sets whether debug mode is enabled or disabled. You can view debugging information when the
     * debug mode enabled.
     *
     * @param enableDebugLogging If debug mode is on, set to {@code true}.
     */
    public static void setDebugMode(boolean enableDebugLogging) {
        // Enabling logs from DEBUG up; disabling raises the threshold to WARN rather than turning
        // logging off.
        ToastLog.setLogLevel(enableDebugLogging ? Log.DEBUG : Log.WARN);
        ToastSdk.debugMode = enableDebugLogging;
    }

    /**
     * Checks whether debug mode is enabled or not.
     *
     * @return {@code true} if debug mode is enabled, {@code false} otherwise
     */
    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Sets user identifier. If user identifier is not set, {@code null} value is applied. There is
     * no restriction on the value, however, String type only. Once it has been set, it is valid
     * throughout the app life cycle.
     *
     * @param userId User identifier (user ID)
     */
    public static void setUserId(String userId) {
        // Changing the ID before initialize throws IllegalStateException, because ToastCore
        // broadcasts the change through the application context. The new value is already stored
        // when the exception is thrown.
        ToastCore.getInstance().setUserId(userId);
    }

    /**
     * Gets user identifier (user ID). If user identifier is not set, {@code null} is returned.
     *
     * @return User identifier or {@code null} if user identifier is not set
     */
    @Nullable
    public static String getUserId() {
        return ToastCore.getInstance().getUserId();
    }

    /**
     * Gets version name for SDK.
     *
     * @return SDK version name
     */
    @NonNull
    public static String getSdkVersion() {
        return "0.26.0";
    }

    /**
     * Sets optional policies.
     *
     * @param optionalPolicies Optional policies to compose app details information
     */
    public static void setOptionalPolicies(List<String> optionalPolicies) {
        // Ignored when ToastCore has no processor, i.e. before initialize or without project ID
        // metadata.
        ToastCore.getInstance().setOptionalPolicies(optionalPolicies);
    }
}
