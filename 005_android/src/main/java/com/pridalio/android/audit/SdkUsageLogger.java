package com.pridalio.android.audit;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pridalio.android.application.ApplicationInfo;
import com.pridalio.android.logger.LogLevel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

/**
 * Reports TOAST SDK usage.
 */
public class SdkUsageLogger {

    private static final String USAGE_MESSAGE = "TOAST SDK usage log.";
    private static final String LOG_TYPE = "sdk-audit";
    /**
     * Maps a function name to whether it should still be reported in this process. It is kept in
     * memory only and starts empty on each launch.
     */
    private static final Map<String, Boolean> loggedFunctions = new HashMap<>();

    @Retention(RetentionPolicy.SOURCE)
    public @interface LoggedFunction {
        String NBI = "nbi";
        String LOG_AND_CRASH = "l&c";
        String CRASH_REPORTER_NDK = "crash-reporter-ndk";
        String IAP_GOOGLE = "iap-google";
        String IAP_ONESTORE = "iap-onestore";
        String IAP_ONESTORE_V16 = "iap-onestore-v16";
        String IAP_GALAXY = "iap-galaxy";
        String IAP_AMAZON = "iap-amazon";
        String IAP_HUAWEI = "iap-huawei";
        String PUSH_FCM = "push-fcm";
    }

    /**
     * Report the specified SDK usage.
     *
     * @param context the application context.
     * @param sdkFunction the SDK usage to log.
     */
    public static synchronized void report(@NonNull Context context, @NonNull String sdkFunction) {
        // A function is reported at most once per process, and only when the app version differs
        // from the one last stored for that function.
        if (shouldReport(context, sdkFunction)) {
            Map<String, Object> map = new HashMap<>();
            map.put("sdkFunction", sdkFunction);

            logUsage(context, map);
            // Clears the flag so later calls in this process skip reporting.
            markLogged(sdkFunction, false);
        }
    }

    private static synchronized void logUsage(@NonNull Context context,
                                              @NonNull Map<String, Object> additionalMap) {
        AuditLogger.getInstance(context).log(LOG_TYPE, LogLevel.INFO, USAGE_MESSAGE, additionalMap);
    }

    private static synchronized boolean shouldReport(@NonNull Context context,
                                                     @NonNull String sdkFunction) {
        // The store is read and written only on the first check of each function per process.
        if (!loggedFunctions.containsKey(sdkFunction)) {
            int versionCode = ApplicationInfo.getVersionCode(context);
            String versionName = ApplicationInfo.getVersionName(context);
            // A null version name is stored as "unknown" so the comparison below has a non-null
            // receiver.
            if (versionName == null) {
                versionName = "unknown";
            }

            // Checks if the application version codes or versions are changed.
            boolean changed;
            UsageVersionStore info = new UsageVersionStore(context);
            if (versionCode != info.getVersionCode(sdkFunction) ||
                !versionName.equalsIgnoreCase(info.getVersionName(sdkFunction))) {
                changed = true;
            } else {
                changed = false;
            }

            // The new version is stored before anything is logged. If logging throws, the next
            // launch sees no change and does not report.
            info.setVersionCode(sdkFunction, versionCode);
            info.setVersionName(sdkFunction, versionName);

            loggedFunctions.put(sdkFunction, changed);
        }

        Boolean logged = loggedFunctions.get(sdkFunction);
        return logged != null? logged : false;
    }

    private static synchronized void markLogged(@NonNull String sdkFunction, boolean logged) {
        loggedFunctions.put(sdkFunction, logged);
    }

}
