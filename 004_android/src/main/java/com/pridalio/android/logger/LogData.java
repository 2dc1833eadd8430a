/*
 * Map-backed log record whose put, putAll, putField and typed setters all go through one
 * sanitizing step. That step stores values only as null, numbers, strings, nested maps under keys
 * starting with an underscore, or the toString of anything else. Typed getters and setters use
 * fixed keys. Level and version are stored as their names and parsed back into LogLevel and
 * ApiVersion on read.
 */
package com.pridalio.android.logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Log data.
 */
public class LogData extends HashMap<String, Object> {

    private static final long serialVersionUID = 3963398127709171985L;

    /**
     * Package-visible key names; LoggerApi's enricher uses them to fill in missing fields.
     */
    static final String KEY_PROJECT_NAME = "projectName";

    static final String KEY_PROJECT_VERSION = "projectVersion";

    static final String KEY_LOG_VERSION = "logVersion";

    static final String KEY_LOG_TYPE = "logType";

    static final String KEY_LOG_SOURCE = "logSource";

    static final String KEY_LOG_LEVEL = "logLevel";

    static final String KEY_BODY = "body";

    static final String KEY_SEND_TIME = "sendTime";

    static final String KEY_CREATE_TIME = "createTime";

    static final String KEY_BULK_INDEX = "lncBulkIndex";

    static final String KEY_TRANSACTION_ID = "transactionID";

    public LogData() {
    }

    /**
     * Copies the given map's entries. The pipeline uses this to hand enrichers and filters a
     * separate copy of a log.
     */
    public LogData(final @NonNull Map value) {
        super(value);
    }

    public @Nullable String getProjectName() {
        return (String) get(KEY_PROJECT_NAME);
    }

    public void setProjectName(final @NonNull String projectName) {
        putSanitized(KEY_PROJECT_NAME, projectName);
    }

    public @Nullable String getProjectVersion() {
        return (String) get(KEY_PROJECT_VERSION);
    }

    public void setProjectVersion(final @NonNull String projectVersion) {
        putSanitized(KEY_PROJECT_VERSION, projectVersion);
    }

    public @Nullable String getLogType() {
        return (String) get(KEY_LOG_TYPE);
    }

    public void setLogType(final @NonNull String type) {
        putSanitized(KEY_LOG_TYPE, type);
    }

    public void setType(final @NonNull String type) {
        setLogType(type);
    }

    public @Nullable ApiVersion getLogVersion() {
        final String version = (String) get(KEY_LOG_VERSION);
        if (version != null && !version.isEmpty()) {
            // An absent or empty value yields null, while a stored name that is not a known
            // version makes ApiVersion.valueOf throw IllegalArgumentException.
            return ApiVersion.valueOf(version);
        }
        return null;
    }

    public void setLogVersion(final @NonNull ApiVersion version) {
        putSanitized(KEY_LOG_VERSION, version.name());
    }

    public @Nullable LogLevel getLogLevel() {
        final String level = (String) get(KEY_LOG_LEVEL);
        if (level != null && !level.isEmpty()) {
            // Uses the same rule as the version: the name is matched case-insensitively through
            // LogLevel.valueOf, and an unknown name throws.
            return LogLevel.valueOf(level);
        }
        return null;
    }

    public void setLogLevel(final @NonNull LogLevel level) {
        putSanitized(KEY_LOG_LEVEL, level.name());
    }

    public void setLevel(final @NonNull LogLevel level) {
        setLogLevel(level);
    }

    public @Nullable String getLogSource() {
        return (String) get(KEY_LOG_SOURCE);
    }

    public void setLogSource(final @NonNull String source) {
        putSanitized(KEY_LOG_SOURCE, source);
    }

    public @Nullable String getBody() {
        return (String) get(KEY_BODY);
    }

    public void setBody(final @NonNull String body) {
        putSanitized(KEY_BODY, body);
    }

    public @Nullable String getLogMessage() {
        return getBody();
    }

    public void setLogMessage(final @NonNull String message) {
        setBody(message);
    }

    public void setMessage(final @NonNull String message) {
        setBody(message);
    }

    public long getCreateTime() {
        // An absent create time reads as 0. The enricher relies on 0 to decide whether to stamp
        // the current time.
        final Long timestamp = (Long) get(KEY_CREATE_TIME);
        return (timestamp == null) ? 0L : timestamp;
    }

    public void setCreateTime(final long timestamp) {
        putSanitized(KEY_CREATE_TIME, timestamp);
    }

    public long getSendTime() {
        final Object v = get(KEY_SEND_TIME);
        if (v instanceof Number) {
            return ((Long) v);
        }
        return 0L;
    }

    /**
     * Package-private; LogBatch calls it to stamp every log of a batch with the same send time.
     */
    void setSendTime(final long timestamp) {
        putSanitized(KEY_SEND_TIME, timestamp);
    }

    public @Nullable String getTransactionId() {
        return (String) get(KEY_TRANSACTION_ID);
    }

    public void setTransactionId(final @NonNull String transactionId) {
        putSanitized(KEY_TRANSACTION_ID, transactionId);
    }

    @Override
    public void putAll(final Map map) {
        // Each key is cast to String, so a map with a non-String key throws ClassCastException.
        // Values are sanitized the same way as in put.
        for (final Object key : map.keySet()) {
            putSanitized((String) key, map.get(key));
        }
    }

    public Object putField(final String key, final Object value) {
        return putSanitized(key, value);
    }

    public Object putSanitized(final String key, final Object value) {
        // Calls super.put rather than put, because put is overridden to call this method and would
        // recurse.
        return super.put(key, sanitize(key, value));
    }

    /**
     * Null stays null and numbers and strings are kept; anything else becomes its toString. The
     * exception is a Serializable map under a key starting with '_', which is rebuilt recursively.
     * Example: under "_ctx", {a=1, b=null, 5=x} becomes {a=1}, because the null value and the
     * non-String key are dropped. Under "ctx", the same map is stored as its string form.
     */
    private @Nullable Object sanitize(final String key, final Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Serializable) {
            if (value instanceof Number || value instanceof String) {
                return value;
            }
            if (value instanceof Map && key != null && key.length() > 0 && key.charAt(0) == '_') {
                final Map map = new HashMap();
                final Map<?, ?> valueMap = (Map<?, ?>) value;
                for (final Object subKey : valueMap.keySet()) {
                    if (subKey instanceof String) {
                        final Object sanitizedValue = sanitize((String) subKey, valueMap.get(subKey));
                        if (sanitizedValue != null) {
                            map.put(subKey, sanitizedValue);
                        }
                    }
                }
                return map;
            }
        }
        return value.toString();
    }

    @Override
    public Object put(final String key, final Object value) {
        return putSanitized(key, value);
    }

}
