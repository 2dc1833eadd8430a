package com.pridalio.android;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.core.BuildConfig;
import com.pridalio.android.util.Validate;

import java.util.List;

/**
 * This class contains methods and properties that are applied to all TOAST SDKs.
 */
public class ToastSdk {

    private static final String TAG = "ToastSdk";

    private static boolean initialized = false;
    private static boolean debugMode = false;

    private ToastSdk() {
    }

    /**
     * Initialize the TOAST SDK.
     *
     * @param context the applicationContext of android.content.Context type.
     */
    @Deprecated
    public static synchronized void initialize(@NonNull Context context) {
        // Repeat calls only log a warning, so core setup runs at most once per process; the class
        // lock makes the check and the flag update atomic.
        if (initialized) {
            ToastLog.w(TAG, "It has already been initialized.");
            return;
        }

        // The context is checked only on the first call; once initialized, even a null context
        // takes the early return above.
        Validate.notNull(context, "context cannot be null.");
        ToastCore.getInstance().initialize(context);
        // The flag is set only after core setup returns, so if setup throws, a later call tries
        // again.
        initialized = true;
    }

    /**
     * Check if the TOAST SDK is initialized.
     *
     * @return true if initialized, false otherwise.
     */
    public static synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * Gets the context created for TOAST SDK.
     *
     * @return the application's context.
     */
    @NonNull
    public static Context getApplicationContext() {
        // This does not check that initialize has run.
        return ToastCore.getInstance().getApplicationContext();
    }

    /**
     * Enable or disable the debugging mode.
     *
     * @param debugMode true if in debugging mode, false otherwise.
     */
    public static void setDebugMode(boolean debugMode) {
        // Debug mode lowers the log threshold to DEBUG; otherwise only WARN and above are logged.
        // Unlike initialize, this method is not synchronized.
        ToastLog.setLogLevel(debugMode ? Log.DEBUG : Log.WARN);

        ToastSdk.debugMode = debugMode;
    }

    /**
     * Check if it is in debugging mode.
     *
     * @return true if in debugging mode, false otherwise.
     */
    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Set the user ID which will be used to identify the user.
     *
     * @param userId user ID.
     */
    public static void setUserId(String userId) {
        ToastCore.getInstance().setUserId(userId);
    }

    /**
     * Gets the user ID which was set for TOAST SDK.
     *
     * @return user ID if set, {@code null} otherwise.
     */
    @Nullable
    public static String getUserId() {
        return ToastCore.getInstance().getUserId();
    }

    /**
     * Gets the version name of TOAST SDK.
     *
     * @return the application's SDK version.
     */
    @NonNull
    public static String getSdkVersion() {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * Set the list of optional data policies.
     *
     * @param optionalPolicies List of authorized optional policies.
     */
    public static void setOptionalPolicies(List<String> optionalPolicies) {
        ToastCore.getInstance().setOptionalPolicies(optionalPolicies);
    }

}
