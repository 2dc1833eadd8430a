package com.pridalio.android.logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.util.Validate;

import java.util.HashMap;
import java.util.Map;

/**
 * One log that a {@link Logger} writes: type, level, message, optional transaction ID and user
 * fields, plus the extra fields that subclasses (crash, session logs) set.
 */
public class LogEntry {

    @NonNull
    private final Map<String, Object> fields;

    @Nullable
    private final Map<String, Object> userFields;

    private LogEntry(@NonNull Builder builder) {
        fields = new HashMap<>();
        fields.put(LogData.KEY_LOG_TYPE, builder.logType);
        fields.put(LogData.KEY_LOG_LEVEL, builder.logLevel.name());
        fields.put(LogData.KEY_BODY, builder.logMessage);
        if (builder.transactionId != null) {
            fields.put(LogData.KEY_TRANSACTION_ID, builder.transactionId);
        }
        userFields = builder.userFields == null ? null : new HashMap<>(builder.userFields);
    }

    protected LogEntry(@NonNull LogEntry logEntry) {
        fields = new HashMap<>(logEntry.fields);
        userFields = logEntry.userFields == null ? null : new HashMap<>(logEntry.userFields);
    }

    protected void setField(@NonNull String key, @Nullable Object value) {
        fields.put(key, value);
    }

    @Nullable
    protected Object getField(@NonNull String key) {
        return fields.get(key);
    }

    @NonNull
    public String getLogType() {
        return (String) fields.get(LogData.KEY_LOG_TYPE);
    }

    @NonNull
    public LogLevel getLogLevel() {
        return LogLevel.valueOf((String) fields.get(LogData.KEY_LOG_LEVEL));
    }

    @NonNull
    public String getLogMessage() {
        return (String) fields.get(LogData.KEY_BODY);
    }

    @Nullable
    public String getTransactionId() {
        return (String) fields.get(LogData.KEY_TRANSACTION_ID);
    }

    @Nullable
    public Map<String, Object> getUserFields() {
        return userFields;
    }

    /**
     * The fields under the log's keys (logType, logLevel, body, transactionID and the extra
     * fields); user fields are not included.
     */
    @NonNull
    public Map<String, Object> toMap() {
        return new HashMap<>(fields);
    }

    @NonNull
    @Override
    public String toString() {
        return "LogEntry" + fields + (userFields == null ? "" : " userFields=" + userFields);
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private String logType;
        private LogLevel logLevel;
        private String logMessage;
        private String transactionId;
        private Map<String, Object> userFields;

        public Builder setLogType(@NonNull String logType) {
            this.logType = logType;
            return this;
        }

        public Builder setLogLevel(@NonNull LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder setLogMessage(@NonNull String logMessage) {
            this.logMessage = logMessage;
            return this;
        }

        public Builder setTransactionId(@Nullable String transactionId) {
            this.transactionId = transactionId;
            return this;
        }

        public Builder setUserFields(@Nullable Map<String, Object> userFields) {
            this.userFields = userFields;
            return this;
        }

        @NonNull
        public LogEntry build() {
            Validate.notNullOrEmpty(logType, "Log type cannot be null or empty.");
            Validate.notNull(logLevel, "Log level cannot be null.");
            Validate.notNull(logMessage, "Log message cannot be null.");
            return new LogEntry(this);
        }
    }
}
