package com.pridalio.android.audit;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ToastCore;
import com.pridalio.android.application.ApplicationInfo;
import com.pridalio.android.core.BuildConfig;
import com.pridalio.android.device.DeviceInfo;
import com.pridalio.android.logger.ApiVersion;
import com.pridalio.android.logger.LogData;
import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.logger.LoggerApi;
import com.pridalio.android.telephony.TelephonyInfo;
import com.pridalio.android.util.LocaleUtil;

import java.net.MalformedURLException;
import java.util.Map;

/**
 * Logging class for System Audit.
 */
public class AuditLogger {

    private static final String TAG = "AuditLogger";
    private static final Object LOCK = new Object();

    private static final String ENDPOINT_URL = "https://api-logncrash.cloud.pridalio.com";
    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String APP_SECRET = "YOUR_APP_SECRET";
    private static final ApiVersion API_VERSION = ApiVersion.V2;

    private static final String SDK_VERSION = BuildConfig.VERSION_NAME;
    private static final String OS_NAME = "Android";
    private static final String OS_VERSION = Build.VERSION.RELEASE;

    /**
     * Created lazily on the first getInstance call. Only the context from that call is used;
     * contexts passed later are ignored.
     */
    private static AuditLogger instance = null;

    // Variables for logger settings.
    private String appId;
    private String appName;
    private String appVersion;
    private String deviceId;
    private String setupId;
    private String launchedId;
    private String countryCode;
    private String deviceModel;
    @Nullable
    private LoggerApi logger;

    /**
     * AuditLogger class constructor
     *
     * @param context the context of android.context.Context type.
     */
    private AuditLogger(@NonNull Context context) {
        // May be null if the endpoint URL is malformed, in which case log() drops every entry
        // without any error.
        logger = createLogger(context);

        appId = ApplicationInfo.getPackageName(context);
        appName = ApplicationInfo.getLabel(context);
        appVersion = ApplicationInfo.getVersionName(context);
        // Identifiers and device values are read once, here, and reused for every entry for the
        // life of the singleton.
        deviceId = ToastCore.getInstance().getDeviceId(context);
        setupId = ToastCore.getInstance().getInstallationId(context);
        launchedId = ToastCore.getInstance().getSessionId();
        countryCode = TelephonyInfo.getSimCountryIso(context);
        deviceModel = DeviceInfo.getDeviceModel();

        // Falls back to the locale country when the SIM reports no country code.
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = LocaleUtil.getCountry();
        }
    }

    /**
     * Creates a logger using an API for sending audit log.
     *
     * @param context the context of android.context.Context type.
     * @return a LoggerApi instance to send the log data.
     */
    @Nullable
    private static LoggerApi createLogger(@NonNull Context context) {
        LoggerApi logger = null;
        try {
            // The application context is passed so that the long-lived logger does not keep the
            // caller's context, such as an Activity, alive.
            logger = new LoggerApi(context.getApplicationContext(),
                    ENDPOINT_URL, API_VERSION, APP_KEY, SDK_VERSION);
            // Only MalformedURLException is caught. Anything else thrown by initialize propagates
            // out of the constructor and leaves the instance unset.
            logger.start();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return logger;
    }

    /**
     * Returns AuditLogger class instance.
     *
     * @param context the context of android.context.Context type.
     * @return AuditLogger class instance.
     */
    @NonNull
    public static AuditLogger getInstance(@NonNull Context context) {
        // Only creation is guarded. Once set, the instance is never replaced.
        synchronized (LOCK) {
            if (instance == null) {
                instance = new AuditLogger(context);
            }
        }
        return instance;
    }

    /**
     * Send the audit log to the server system.
     *
     * @param type log type.
     * @param logLevel audit log level.
     * @param message audit log message.
     * @param logValues additional info map.
     */
    public void log(@NonNull String type, @NonNull LogLevel logLevel, @NonNull String message,
                    @Nullable Map<String, Object> logValues) {
        if (logger != null) {
            LogData logData = new LogData();
            logData.setType(type);
            logData.setLevel(logLevel);
            logData.setMessage(message);
            logData.putField("appID", appId);
            logData.putField("appName", appName);
            logData.putField("appVersion", appVersion);
            logData.putField("os", OS_NAME);
            logData.putField("osVersion", OS_VERSION);
            logData.putField("deviceID", deviceId);
            logData.putField("setupID", setupId);
            logData.putField("launchedID", launchedId);
            logData.putField("countryCode", countryCode);
            logData.putField("deviceModel", deviceModel);
            // Caller values are added after the fixed fields above.
            if (logValues != null) {
                logData.putAll(logValues);
            }

            logger.log(logData);
        }
    }

}
