package com.pridalio.android.logger;

import androidx.annotation.NonNull;

import com.pridalio.android.logger.filter.LogFilter;

import java.util.Map;

/**
 * A project's logger: writes log entries to the log collector. {@link LoggerManager} makes one per
 * project key.
 */
public interface Logger {

    void debug(String logType, String logMessage);

    void info(String logType, String logMessage);

    void warn(String logType, String logMessage);

    void error(String logType, String logMessage);

    void fatal(String logType, String logMessage);

    void debug(String logType, String logMessageFormat, Object... args);

    void info(String logType, String logMessageFormat, Object... args);

    void warn(String logType, String logMessageFormat, Object... args);

    void error(String logType, String logMessageFormat, Object... args);

    void fatal(String logType, String logMessageFormat, Object... args);

    void debug(String logType, String logMessage, Map<String, Object> userFields);

    void info(String logType, String logMessage, Map<String, Object> userFields);

    void warn(String logType, String logMessage, Map<String, Object> userFields);

    void error(String logType, String logMessage, Map<String, Object> userFields);

    void fatal(String logType, String logMessage, Map<String, Object> userFields);

    void log(LogEntry logEntry);

    void setUserField(String key, Object value);

    void setListener(LoggerListener listener);

    /**
     * Outcome of each log: sent, filtered out, saved for a later retry, or failed.
     */
    interface LoggerListener {

        void onSuccess(@NonNull Logger logger, @NonNull LogEntry log);

        void onFilter(@NonNull Logger logger, @NonNull LogEntry log, @NonNull LogFilter filter);

        void onSave(@NonNull Logger logger, @NonNull LogEntry log);

        void onError(@NonNull Logger logger, @NonNull LogEntry log, @NonNull Exception exception);
    }
}
