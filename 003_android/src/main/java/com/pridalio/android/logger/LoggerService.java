/*
 * Connects a project's Logger to crash reporting. The constructor reuses or creates the Logger for
 * the project key through LoggerManager and attaches LoggerEventForwarder. When crash reporting is
 * enabled, it also starts a session tracker and one or two crash components that write through a
 * CrashLogger sink. Handled exceptions are formatted into a report, Base64-encoded and logged as
 * an ExceptionLog. Outcomes for CRASH and CRASH_FROM_INACTIVATED_STATE entries go to the crash
 * sink; all other outcomes go to the caller's listener when one is set.
 */
package com.pridalio.android.logger;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.ToastLog;
import com.pridalio.android.crash.CrashComponent;
import com.pridalio.android.crash.CrashDataAdapter;
import com.pridalio.android.crash.CrashDumpFormatter;
import com.pridalio.android.crash.CrashLogger;
import com.pridalio.android.crash.CrashReporter;
import com.pridalio.android.crash.CrashLogSink;
import com.pridalio.android.crash.DeviceInfoCollector;
import com.pridalio.android.crash.ExceptionLog;
import com.pridalio.android.crash.HandledExceptionLog;
import com.pridalio.android.crash.ReportFormatter;
import com.pridalio.android.crash.ndk.NativeCrashReporter;
import com.pridalio.android.crash.session.SessionEvent;
import com.pridalio.android.crash.session.SessionTracker;
import com.pridalio.android.logger.filter.LogFilter;
import com.pridalio.android.logger.settings.ConsoleSettings;
import com.pridalio.android.audit.SdkUsageLogger;

import java.util.Map;

public class LoggerService {

    private static final String TAG = "ToastLoggerService";

    @NonNull
    private final Logger logger;
    /**
     * crashSink, crashComponents and sessionTracker stay null unless the constructor was called
     * with enabledCrash true.
     */
    @Nullable
    private CrashLogger crashSink;
    @Nullable
    private CrashComponent[] crashComponents;
    /**
     * Created in every case, so reportHandledException works even when crash reporting is off.
     */
    @NonNull
    private final ReportFormatter crashReporter;
    @Nullable
    private SessionTracker sessionTracker;
    @Nullable
    private ToastLoggerListener listener;

    /**
     * Constructor
     *
     * @param projectKey   Project Key
     * @param serviceZone  Service Zone
     * @param enabledCrash When the value is true, crash reporting is started.
     */
    public LoggerService(@NonNull Context context, @NonNull String projectKey, @NonNull ServiceZone serviceZone, boolean enabledCrash) {
        logger = createLogger(context, projectKey, serviceZone);
        // For a Logger reused from LoggerManager this sets its listener again; DefaultLogger keeps
        // only the latest listener.
        logger.setListener(new LoggerEventForwarder());

        crashReporter = new ReportFormatter(new DeviceInfoCollector(context));

        if (enabledCrash) {
            // The tracker is started before the sink is built because CrashLogger takes it as an
            // argument.
            sessionTracker = new LoggerSessionTracker();
            sessionTracker.start();

            crashSink = new CrashLogger(logger, sessionTracker);
            // Components receive the application context, not the caller's context.
            crashComponents = createCrashComponents(context.getApplicationContext(), crashReporter, crashSink);
            for (CrashComponent crashComponent : crashComponents) {
                crashComponent.start();
            }
        }
    }

    /**
     * Returns the Java crash reporter alone, or that plus a native reporter when the manifest
     * meta-data flag is true and native setup succeeds.
     */
    private static CrashComponent[] createCrashComponents(@NonNull Context context, @NonNull CrashDumpFormatter reporter, @NonNull CrashLogSink sink) {
        // Check if we should init ndk components
        boolean ndkEnabled = false;
        try {
            final PackageManager pm = context.getPackageManager();
            final String packageName = context.getPackageName();

            final ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            final Bundle metaData = ai.metaData;
            // The flag counts as false when meta-data is missing or the package lookup fails.
            if (metaData != null && metaData.getBoolean("toast_crash_reporter_ndk_enabled", false)) {
                ndkEnabled = true;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
            ToastLog.d(TAG, "Unable to get PackageManager while determining if Crash reporter NDK should be initialized.");
        }

        final CrashReporter crashReporter = CrashReporter.create(reporter, sink);
        if (ndkEnabled) {
            // The usage report is sent before native setup is attempted, so it is sent even when
            // that setup then fails.
            SdkUsageLogger.report(context, "crash-reporter-ndk");
            try {
                final CrashComponent ndkCrashReporter = NativeCrashReporter.newDefaultReporter(context, sink);
                return new CrashComponent[]{crashReporter, ndkCrashReporter};
            } catch (Throwable throwable) {
                ToastLog.e(TAG, "Failed to initialize NDK crash reporting.");
            }
        }

        return new CrashComponent[]{crashReporter};
    }

    /**
     * Create a logger instance which performs logging.
     *
     * @param context context
     * @param projectKey project key
     * @param serviceZone service zone
     * @return logger instance for the service
     */
    private static Logger createLogger(@NonNull Context context, @NonNull String projectKey, @NonNull ServiceZone serviceZone) {
        // An existing Logger for the key is returned as is, and the given serviceZone is not
        // applied to it; only a new Logger gets ConsoleSettings and this zone.
        final LoggerManager manager = LoggerManager.getInstance();
        if (manager.hasLogger(projectKey)) {
            return manager.getLogger(projectKey);
        } else {
            final LoggerConfiguration config = (new LoggerConfiguration.Builder())
                    .setProjectKey(projectKey)
                    .setSettings(new ConsoleSettings())
                    .setServiceZone(serviceZone)
                    .build();
            return manager.newLogger(context, config);
        }
    }

    /**
     * Handle exception and make log entry from Throwable.
     *
     * @param logType log type
     * @param exception exception
     * @param userFields map of user fields name-value pairs.
     */
    public void reportHandledException(@NonNull String logType, @NonNull Throwable exception, @Nullable Map<String, Object> userFields) {
        String sessionId = null;
        // The session ID is attached only while a tracker exists and is active; otherwise it stays
        // null.
        if (sessionTracker != null && sessionTracker.isActive()) {
            sessionId = sessionTracker.getSessionId();
        }

        final byte[] reportBytes = crashReporter.format(exception);
        // NO_WRAP yields the report as one Base64 line without line breaks.
        final String reportString = Base64.encodeToString(reportBytes, Base64.NO_WRAP);
        final ExceptionLog errorLog = (new HandledExceptionLog.Builder())
                .setLogMessage(logType)
                .setDumpData(reportString)
                .setSessionId(sessionId)
                .setUserFields(userFields)
                .build();
        logException(errorLog);
    }

    void logException(@NonNull ExceptionLog record) {
        // ExceptionLog goes through the same path as any LogEntry, so it receives user ID and
        // user-field handling in the logger.
        log((LogEntry) record);
    }

    /**
     * Write a log.
     *
     * @param log log to write
     */
    public void log(@NonNull LogEntry log) {
        logger.log(log);
    }

    /**
     * Set global user field. This field will be merged with local user field.
     *
     * @param name field name
     * @param value field value
     */
    public void setUserField(@NonNull String name, @Nullable Object value) {
        logger.setUserField(name, value);
    }

    /**
     * Set listener which receives logger events.
     *
     * @param listener logger event listener
     */
    public void setListener(@Nullable ToastLoggerListener listener) {
        this.listener = listener;
    }

    /**
     * Set adapter for crash data
     *
     * @param dataAdapter crash data adapter
     */
    public void setCrashDataAdapter(@Nullable CrashDataAdapter dataAdapter) {
        // Ignored when crash reporting is disabled, because no sink exists then.
        if (crashSink != null) {
            crashSink.setAdapter(dataAdapter);
        }
    }

    /**
     * Each new session produces a SessionEvent log through this service.
     */
    private class LoggerSessionTracker extends SessionTracker {
        @Override
        protected void onSessionStart(@NonNull String sessionId) {
            final SessionEvent event = new SessionEvent.Builder()
                    .setSessionId(sessionId)
                    .build();
            LoggerService.this.log(event);
        }
    }

    /**
     * Every callback checks for a crash log first; crash logs go only to the sink, and the public
     * listener never sees them.
     */
    private class LoggerEventForwarder implements Logger.LoggerListener {
        @Override
        public void onSuccess(@NonNull Logger logger, @NonNull LogEntry log) {
            if (isCrashLog(log)) {
                forwardToCrashSink(log);
                return;
            }

            if (listener != null) {
                listener.onSuccess(log);
            }
        }

        @Override
        public void onFilter(@NonNull Logger logger, @NonNull LogEntry log, @NonNull LogFilter filter) {
            if (isCrashLog(log)) {
                forwardToCrashSink(log);
                return;
            }

            if (listener != null) {
                listener.onFilter(log, filter);
            }
        }

        @Override
        public void onSave(@NonNull Logger logger, @NonNull LogEntry log) {
            if (isCrashLog(log)) {
                forwardToCrashSink(log);
                return;
            }

            if (listener != null) {
                listener.onSave(log);
            }
        }

        @Override
        public void onError(@NonNull Logger logger, @NonNull LogEntry log, @NonNull Exception exception) {
            if (isCrashLog(log)) {
                forwardToCrashSink(log);
                return;
            }

            if (listener != null) {
                listener.onError(log, exception);
            }
        }

        private void forwardToCrashSink(@NonNull LogEntry log) {
            if (crashSink != null) {
                crashSink.onLogTransferred(log);
            }
        }

        /**
         * Matching ignores case; HANDLED and other types do not count here, so their outcomes
         * reach the listener.
         */
        private boolean isCrashLog(@NonNull LogEntry log) {
            final String logType = log.getLogType();
            return "CRASH".equalsIgnoreCase(logType) || "CRASH_FROM_INACTIVATED_STATE".equalsIgnoreCase(logType);
        }
    }
}
