/*
 * Turns log calls into LogData records and hands them to a LoggerApi dispatcher. The constructor
 * gives the dispatcher a result callback and a device-metadata enricher, and loadSettings later
 * adds six filters on a background thread and then starts it. Every debug/info/warn/error/fatal
 * overload goes through logMessage into log. There the current user ID is added and the
 * logger-wide user fields are merged with the entry's own, with each key renamed through
 * LogFieldNames.toSafeKey and the result nested under "_userFields". Dispatcher outcomes come back
 * through DefaultLogCallback, which rebuilds a LogEntry with toLogEntry for the optional
 * LoggerListener. When settings enable it, URL probe results are logged as NETWORKINSIGHTS
 * entries.
 */
package com.pridalio.android.logger;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.ToastCore;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.application.ApplicationInfo;
import com.pridalio.android.device.DeviceInfo;
import com.pridalio.android.logger.filter.CrashLogFilter;
import com.pridalio.android.logger.filter.DuplicateLogFilter;
import com.pridalio.android.logger.filter.LogFilter;
import com.pridalio.android.logger.filter.LogLevelFilter;
import com.pridalio.android.logger.filter.LogTypeFilter;
import com.pridalio.android.logger.filter.NormalLogFilter;
import com.pridalio.android.logger.filter.SessionLogFilter;
import com.pridalio.android.logger.enricher.Enricher;
import com.pridalio.android.logger.settings.LoggerSettings;
import com.pridalio.android.network.NetworkManager;
import com.pridalio.android.urlprobe.UrlProber;
import com.pridalio.android.telephony.TelephonyInfo;
import com.pridalio.android.util.LocaleUtil;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

class DefaultLogger implements Logger {

    /**
     * The same API version is given to the dispatcher and to settings.update, so settings are
     * fetched for the version that logs are sent with.
     */
    private static final ApiVersion API_VERSION = ApiVersion.V2;
    /**
     * log() nests the merged user fields under this key instead of at the top level, and
     * toLogEntry removes it again to rebuild the user-field map.
     */
    private static final String USER_FIELDS_KEY = "_userFields";

    private final Context context;
    private final String projectKey;
    private final ServiceZone serviceZone;
    private final LoggerSettings settings;
    private final LoggerApi dispatcher;

    /**
     * Logger-wide fields from setUserField; log() copies them into every entry, and an entry's own
     * field with the same key wins.
     */
    @NonNull
    private final Map<String, Object> userFields;

    /**
     * Stays null until setListener is called; every DefaultLogCallback method checks it, so events
     * before that are not reported to anyone.
     */
    @Nullable
    private LoggerListener listener;

    /**
     * Constructor
     */
    DefaultLogger(@NonNull Context context, @NonNull LoggerConfiguration config) throws MalformedURLException {
        final ServiceZone serviceZone = config.getServiceZone();
        final String projectKey = config.getProjectKey();
        // Falls back to "0.0.0" when the application has no version name.
        final String projectVersion = getProjectVersion(context);

        this.context = context;
        this.projectKey = projectKey;
        this.serviceZone = serviceZone;
        // The dispatcher is only created here; filters are added and start() is called in
        // loadSettings, so the constructor alone leaves it unstarted.
        this.dispatcher = new LoggerApi(context, API_VERSION, serviceZone, projectKey, projectVersion);
        this.dispatcher.setListener(new DefaultLogCallback());
        this.dispatcher.addEnricher(new DeviceMetadata());
        this.settings = config.getSettings();

        this.userFields = new HashMap<>();
    }

    /**
     * 설정을 갱신하고 필터를 등록한 뒤 디스패처를 시작합니다.
     */
    void loadSettings() {
        // The settings update runs on a new thread, so loadSettings returns at once, and filters
        // and start() follow only after settings.update has returned in that thread.
        final Thread settingsLoader = new Thread(new Runnable() {
            @Override
            public void run() {
                settings.update(context, API_VERSION, serviceZone, projectKey);

                // The first three filters receive the negated enabled flag, so
                // isEnabledNormalLog() true builds NormalLogFilter(false), while the last three
                // receive their flag unchanged.
                final NormalLogFilter normalLogFilter = new NormalLogFilter(!settings.isEnabledNormalLog());
                final CrashLogFilter crashLogFilter = new CrashLogFilter(!settings.isEnabledCrashLog());
                final SessionLogFilter sessionLogFilter = new SessionLogFilter(!settings.isEnabledSessionLog());
                final LogLevelFilter logLevelFilter = new LogLevelFilter(settings.isEnabledLogLevelFilter());
                final LogTypeFilter logTypeFilter = new LogTypeFilter(settings.isEnabledLogTypeFilter());
                final DuplicateLogFilter duplicateLogFilter = new DuplicateLogFilter(settings.isEnabledDuplicateLogFilter());
                logLevelFilter.setFilterLogLevel(settings.getFilterLogLevel());
                logTypeFilter.setFilterLogTypes(settings.getFilterLogTypes());
                // The expire time from settings is in seconds: a value of 60 becomes 60000 ms.
                duplicateLogFilter.setExpireTimeMillis(TimeUnit.SECONDS.toMillis(settings.getDuplicateLogExpireTime()));
                // All six filters are added before start(); how they are applied is up to the
                // dispatcher.
                dispatcher.addFilter(normalLogFilter);
                dispatcher.addFilter(crashLogFilter);
                dispatcher.addFilter(sessionLogFilter);
                dispatcher.addFilter(logLevelFilter);
                dispatcher.addFilter(logTypeFilter);
                dispatcher.addFilter(duplicateLogFilter);
                dispatcher.start();


                // Probing runs only when enabled; each probe result arrives at
                // networkInsightsCallback, which logs it through the dispatcher.
                if (settings.isEnabledNetworkInsights()) {
                    networkInsights = new UrlProber(context, networkInsightsCallback);
                    List<String> urls = settings.getNetworkInsightsUrls();
                    networkInsights.probe(urls);
                }
            }
        });
        settingsLoader.start();
    }

    /**
     * Assigned inside the settings thread in loadSettings and stays null when network insights are
     * disabled.
     */
    private UrlProber networkInsights;
    private UrlProber.Listener networkInsightsCallback = new UrlProber.Listener() {
        @Override
        public void onResult(@NonNull final UrlProber.Result res) {
            // A result with code -1 produces no log at all.
            if (res.getCode() == -1) return;

            final LogData log = new LogData();
            final StringBuilder body = new StringBuilder();
            // A probe of URL u that returns 200 after 35 ms gives the message "NETWORKINSIGHTS [u,
            // 200, 35ms]".
            body.append("NETWORKINSIGHTS").append(" ").append("[");
            body.append(res.getUrl()).append(", ");
            body.append(res.getCode()).append(", ");
            body.append(res.getElapsedMillis()).append("ms").append("]");
            log.setLogType("NETWORKINSIGHTS");
            log.setLogLevel(LogLevel.NONE);
            log.setLogMessage(body.toString());
            // These keys are the names LogFieldNames reserves for NETWORKINSIGHTS; they are set
            // directly on LogData and never pass through toSafeKey, so they keep their names.
            log.putField("NIVersion", settings.getApiVersion());
            log.putField("Url", res.getUrl());
            log.putField("Latency", res.getElapsedMillis());
            log.putField("Status", res.getCode());
            log.putField("StatusMessage", res.getMessage());

            // Set UserID if available
            final String userId = ToastCore.getInstance().getUserId();
            if (userId != null) {
                log.putField("UserID", userId);
            }
            // Goes straight to the dispatcher instead of through log(), so these entries get no
            // "_userFields" map and no logger-wide user fields.
            dispatcher.log(log);
        }
    };

    @Override
    public void debug(String logType, String logMessage) {
        logMessage(logType, LogLevel.DEBUG, logMessage, null);
    }

    @Override
    public void info(String logType, String logMessage) {
        logMessage(logType, LogLevel.INFO, logMessage, null);
    }

    @Override
    public void warn(String logType, String logMessage) {
        logMessage(logType, LogLevel.WARN, logMessage, null);
    }

    @Override
    public void error(String logType, String logMessage) {
        logMessage(logType, LogLevel.ERROR, logMessage, null);
    }

    @Override
    public void fatal(String logType, String logMessage) {
        logMessage(logType, LogLevel.FATAL, logMessage, null);
    }

    @Override
    public void debug(String logType, String logMessageFormat, Object... args) {
        // String.format runs before the entry is built, so a format that does not match its
        // arguments throws and nothing is logged.
        logMessage(logType, LogLevel.DEBUG, String.format(logMessageFormat, args), null);
    }

    @Override
    public void info(String logType, String logMessageFormat, Object... args) {
        logMessage(logType, LogLevel.INFO, String.format(logMessageFormat, args), null);
    }

    @Override
    public void warn(String logType, String logMessageFormat, Object... args) {
        logMessage(logType, LogLevel.WARN, String.format(logMessageFormat, args), null);
    }

    @Override
    public void error(String logType, String logMessageFormat, Object... args) {
        logMessage(logType, LogLevel.ERROR, String.format(logMessageFormat, args), null);
    }

    @Override
    public void fatal(String logType, String logMessageFormat, Object... args) {
        logMessage(logType, LogLevel.FATAL, String.format(logMessageFormat, args), null);
    }

    @Override
    public void debug(String logType, String logMessage, Map<String, Object> userFields) {
        // The given map is merged over the logger-wide fields in log(); the overloads without it
        // pass null, so only the global fields apply.
        logMessage(logType, LogLevel.DEBUG, logMessage, userFields);
    }

    @Override
    public void info(String logType, String logMessage, Map<String, Object> userFields) {
        logMessage(logType, LogLevel.INFO, logMessage, userFields);
    }

    @Override
    public void warn(String logType, String logMessage, Map<String, Object> userFields) {
        logMessage(logType, LogLevel.WARN, logMessage, userFields);
    }

    @Override
    public void error(String logType, String logMessage, Map<String, Object> userFields) {
        logMessage(logType, LogLevel.ERROR, logMessage, userFields);
    }

    @Override
    public void fatal(String logType, String logMessage, Map<String, Object> userFields) {
        logMessage(logType, LogLevel.FATAL, logMessage, userFields);
    }


    /**
     * message type 로그 전송 요청
     *
     * @param logType    로그 타입.
     * @param logLevel   로그 레벨.
     * @param logMessage 로그 엔트리의 본문.
     * @param userFields 사용자 필드 명-값 쌍.
     */
    private void logMessage(String logType, LogLevel logLevel, String logMessage, Map<String, Object> userFields) {
        // Collects the four inputs into a LogEntry so that leveled calls and direct log() calls
        // share one path.
        LogEntry logEntry = LogEntry.newBuilder()
                .setLogType(logType)
                .setLogLevel(logLevel)
                .setLogMessage(logMessage)
                .setUserFields(userFields)
                .build();
        log(logEntry);
    }

    /**
     * 로그를 디스패치 합니다.
     *
     * @param logEntry 로그를 생성하는데 필요한 정보.
     */
    @Override
    public void log(LogEntry logEntry) {
        // A null entry is dropped without any listener callback.
        if (logEntry == null) return;

        final LogData logData = new LogData(logEntry.toMap());

        // Set UserID if available
        final String userId = ToastCore.getInstance().getUserId();
        if (userId != null) {
            logData.putField("UserID", userId);
        }

        // 전역 사용자 필드 설정
        final Map<String, Object> targetUserFields = new HashMap<>(userFields);
        // 입력된 사용자 필드 설정 (덮어씌우기 됨)
        if (logEntry.getUserFields() != null) {
            // Global {a:1, b:2} with entry fields {b:3} gives {a:1, b:3}.
            targetUserFields.putAll(logEntry.getUserFields());
        }

        final Map<String, Object> logUserFields = new HashMap<>();
        final String logType = logData.getLogType();
        for (String key : targetUserFields.keySet()) {
            // The key is trimmed, spaces become underscores, and reserved names get a prefix: "my
            // key" becomes "my_key", and "body" becomes "reserved_body".
            final String safeKey = LogFieldNames.toSafeKey(key, logType);
            logUserFields.put(safeKey, targetUserFields.get(key));
        }
        logData.putField(USER_FIELDS_KEY, logUserFields);
        dispatcher.log(logData);
    }

    /**
     * 모든 로그에서 사용할 사용자 필드 값을 설정합니다.
     * <p>
     * 이 값을 설정한 이후에 디스패치 하는 로그에서는 명시적으로 <code>userFields</code>를 입력해야 하는 경우를 제외하고는
     * 사용자 필드를 입력하지 않아도 자동으로 포함됩니다.
     *
     * @param key   필드에 사용할 키
     * @param value 필드에 사용할 값
     */
    @Override
    public void setUserField(String key, Object value) {
        // A null key is ignored, a null value is stored, and setting an existing key replaces its
        // value.
        if (key != null) {
            userFields.put(key, value);
        }
    }

    @Override
    public void setListener(LoggerListener listener) {
        this.listener = listener;
    }

    /**
     * Maps each dispatcher outcome to one LoggerListener call, with onDropped reported as onSave,
     * and rebuilds the entry from the LogData each time.
     */
    private class DefaultLogCallback implements LoggerApi.Listener {
        @Override
        public void onStored(@NonNull LogData log) {
            if (listener != null) {
                listener.onSuccess(DefaultLogger.this, toLogEntry(log));
            }
        }

        @Override
        public void onFiltered(@NonNull LogData log, @NonNull LogFilter filter) {
            if (listener != null) {
                listener.onFilter(DefaultLogger.this, toLogEntry(log), filter);
            }
        }

        @Override
        public void onDropped(@NonNull LogData log) {
            if (listener != null) {
                listener.onSave(DefaultLogger.this, toLogEntry(log));
            }
        }

        @Override
        public void onError(@NonNull LogData log, @NonNull Exception exception) {
            if (listener != null) {
                listener.onError(DefaultLogger.this, toLogEntry(log), exception);
            }
        }
    }

    /**
     * Returns fields for the dispatcher to attach to a log. Device ID, platform, launched
     * (session) ID and SDK version go on every log. Model, carrier, country and network type are
     * added only for the six log types listed below, which are matched ignoring case.
     */
    private class DeviceMetadata implements Enricher {
        @Override
        public Map<String, Object> enrich(@NonNull LogData log) {
            final String platform = DeviceInfo.getOsName() + " " + DeviceInfo.getOsVersion();
            final String logType = log.getLogType();
            final Map<String, Object> metadata = new HashMap<>();
            metadata.put(LogFieldNames.DEVICE_ID, ToastCore.getInstance().getDeviceId(context));
            metadata.put(LogFieldNames.PLATFORM, platform);
            metadata.put(LogFieldNames.LAUNCHED_ID, ToastCore.getInstance().getSessionId());
            metadata.put(LogFieldNames.SDK_VERSION, ToastSdk.getSdkVersion());
            if ("SESSION".equalsIgnoreCase(logType)
                    || "NETWORKINSIGHTS".equalsIgnoreCase(logType)
                    || "CRASH".equalsIgnoreCase(logType)
                    || "HANDLED".equalsIgnoreCase(logType)
                    || "CRASH_FROM_INACTIVATED_STATE".equalsIgnoreCase(logType)
                    || "CRASH_FROM_UNITY".equalsIgnoreCase(logType)) {
                final String carrier = TelephonyInfo.getNetworkOperatorName(context);
                // When the SIM gives no country code, the locale's country is used instead.
                String countryCode = TelephonyInfo.getSimCountryIso(context);
                // SIM 정보가 없으면 로케일의 국가 코드를 사용
                if (TextUtils.isEmpty(countryCode)) {
                    countryCode = LocaleUtil.getCountry();
                }
                String networkType = null;
                // Type 0 maps to "Cellular" and 1 to "Wi-Fi"; any other value leaves networkType
                // null, which is written as "unknown".
                switch (NetworkManager.getType(context)) {
                    case 0:
                        networkType = "Cellular";
                        break;
                    case 1:
                        networkType = "Wi-Fi";
                        break;
                }

                metadata.put(LogFieldNames.DEVICE_MODEL, DeviceInfo.getDeviceModel());
                metadata.put(LogFieldNames.CARRIER, TextUtils.isEmpty(carrier) ? "unknown" : carrier);
                // The country code is upper-cased, so "kr" becomes "KR"; empty values become
                // "unknown".
                metadata.put(LogFieldNames.COUNTRY_CODE, TextUtils.isEmpty(countryCode) ? "unknown" : countryCode.toUpperCase());
                metadata.put(LogFieldNames.NETWORK_TYPE, TextUtils.isEmpty(networkType) ? "unknown" : networkType);
            }
            return metadata;
        }
    }

    private static String getProjectVersion(@NonNull Context context) {
        final String projectVersion = ApplicationInfo.getVersionName(context);
        if (TextUtils.isEmpty(projectVersion)) {
            return "0.0.0";
        }
        return projectVersion;
    }

    @NonNull
    private static LogEntry toLogEntry(@NonNull LogData log) {
        // Copies the LogData so that removing the user-field key does not change the log the
        // dispatcher holds.
        final Map<String, Object> entries = new HashMap<>(log);

        Map<String, Object> userFields = null;
        if (entries.containsKey(USER_FIELDS_KEY)) {
            Object value = entries.remove(USER_FIELDS_KEY);
            // A value that is not a Map is discarded, leaving the rebuilt entry with null user
            // fields.
            if (value instanceof Map) {
                userFields = new HashMap<>((Map<String, Object>) value);
            }
        }
        // Only type, level, message, transaction ID and user fields are carried over; top-level
        // fields such as UserID or device metadata do not appear in the rebuilt entry.
        return LogEntry.newBuilder()
                .setLogType(log.getLogType())
                .setLogLevel(log.getLogLevel())
                .setLogMessage(log.getLogMessage())
                .setTransactionId(log.getTransactionId())
                .setUserFields(userFields)
                .build();
    }
}
