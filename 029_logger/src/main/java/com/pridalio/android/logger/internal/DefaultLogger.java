/*
 * Turns level-specific logging calls into LogObject records, applies shared and per-call user
 * fields to them, stamps each with project key, version and the current user id, and hands the
 * result to an InternalLogger that is created and started on first use. Outcomes reported back
 * through InternalLoggerListener are fanned out to every registered LoggerListener. The
 * constructor resolves the collector URL and settings once; ConsoleSettings additionally receive
 * the project key and the settings URL.
 */
package com.pridalio.android.logger.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.logger.LogField;
import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.logger.LogObject;
import com.pridalio.android.logger.Logger;
import com.pridalio.android.logger.LoggerConfiguration;
import com.pridalio.android.logger.LoggerListener;
import com.pridalio.android.logger.api.url.LoggerUrl;
import com.pridalio.android.logger.data.CollectionData;
import com.pridalio.android.logger.filter.LogFilter;
import com.pridalio.android.logger.settings.ConsoleSettings;
import com.pridalio.android.logger.settings.LoggerSettings;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class DefaultLogger implements Logger {
    private static final String TAG = DefaultLogger.class.getSimpleName();
    /**
     * setListener uses this key, so it replaces or removes only its own listener and leaves those
     * added through registerListener with other keys.
     */
    private static final String DEFAULT_LISTENER_KEY = "default_listener";

    private final String mProjectKey;
    private final String mProjectVersion;
    private final URL mCollectorUrl;
    private final LoggerSettings mSettings;
    /**
     * A concurrent map lets listeners be added or removed while a dispatch loop iterates it,
     * without a ConcurrentModificationException.
     */
    private final ConcurrentMap<String, LoggerListener> mListeners = new ConcurrentHashMap<>();

    /**
     * Created lazily under the instance lock in getInternalLogger.
     */
    private InternalLogger mInternalLogger;
    /**
     * Null until the first accepted setUserField; applied to every log built by the level methods.
     */
    private Map<String, Object> mFields; // 공용 Field
    /**
     * Read each time a LogData is built, so a change affects only logs made afterwards.
     */
    private String mUserId;

    /**
     * Both URLs come from LoggerUrl.Factory, built from the project key, service zone and
     * configured collector URL.
     */
    public DefaultLogger(@NonNull final LoggerConfiguration configuration) throws MalformedURLException {
        mProjectKey = configuration.getProjectKey();
        mProjectVersion = configuration.getProjectVersion();

        LoggerUrl loggerUrl = LoggerUrl.Factory.create(mProjectKey,
                configuration.getServiceZone(), configuration.getCollectorUrl());
        mCollectorUrl = loggerUrl.getCollectorUrl();
        mSettings = configureSettings(configuration.getSettings(), mProjectKey, loggerUrl.getSettingsUrl());
    }

    @NonNull
    private static LoggerSettings configureSettings(@NonNull final LoggerSettings settings,
                                                    @NonNull final String projectKey,
                                                    @NonNull final URL url) {
        // Other settings types pass through unchanged; ConsoleSettings is changed in place and the
        // same object is returned.
        if (settings instanceof ConsoleSettings) {
            ((ConsoleSettings) settings).setProjectKey(projectKey);
            ((ConsoleSettings) settings).setUrl(url);
        }
        return settings;
    }

    @Override
    public void debug(final String type, final String tag, final String message) {
        log(LogLevel.DEBUG, type, tag, message, null);
    }

    @Override
    public void info(final String type, final String tag, final String message) {
        log(LogLevel.INFO, type, tag, message, null);
    }

    @Override
    public void warn(final String type, final String tag, final String message) {
        log(LogLevel.WARN, type, tag, message, null);
    }

    @Override
    public void error(final String type, final String tag, final String message) {
        log(LogLevel.ERROR, type, tag, message, null);
    }

    @Override
    public void fatal(final String type, final String tag, final String message) {
        log(LogLevel.FATAL, type, tag, message, null);
    }

    /**
     * The format runs on the caller's thread before any filtering, so a bad format string throws
     * to the caller. Example: format "id=%d" with 7 gives "id=7".
     */
    @Override
    public void debug(final String type, final String tag, final String format, final Object... args) {
        log(LogLevel.DEBUG, type, tag, String.format(format, args), null);
    }

    @Override
    public void info(final String type, final String tag, final String format, final Object... args) {
        log(LogLevel.INFO, type, tag, String.format(format, args), null);
    }

    @Override
    public void warn(final String type, final String tag, final String format, final Object... args) {
        log(LogLevel.WARN, type, tag, String.format(format, args), null);
    }

    @Override
    public void error(final String type, final String tag, final String format, final Object... args) {
        log(LogLevel.ERROR, type, tag, String.format(format, args), null);
    }

    @Override
    public void fatal(final String type, final String tag, final String format, final Object... args) {
        log(LogLevel.FATAL, type, tag, String.format(format, args), null);
    }

    @Override
    public void debug(final String type, final String tag, final String message,
                      final Map<? extends String, ?> userFields) {
        log(LogLevel.DEBUG, type, tag, message, userFields);
    }

    @Override
    public void info(final String type, final String tag, final String message,
                      final Map<? extends String, ?> userFields) {
        log(LogLevel.INFO, type, tag, message, userFields);
    }

    @Override
    public void warn(final String type, final String tag, final String message,
                      final Map<? extends String, ?> userFields) {
        log(LogLevel.WARN, type, tag, message, userFields);
    }

    @Override
    public void error(final String type, final String tag, final String message,
                      final Map<? extends String, ?> userFields) {
        log(LogLevel.ERROR, type, tag, message, userFields);
    }

    @Override
    public void fatal(final String type, final String tag, final String message,
                      final Map<? extends String, ?> userFields) {
        log(LogLevel.FATAL, type, tag, message, userFields);
    }

    /**
     * Shared fields are applied before per-call fields, each only when non-null.
     */
    private void log(final LogLevel level, final String type, final String tag, final String message,
                     final Map<? extends String, ?> userFields) {
        LogObject log = new LogObject.Builder()
                .setLogType(type)
                .setLogLevel(level)
                .setLogTag(tag)
                .setLogMessage(message)
                .build();

        if (mFields != null) {
            log.setUserField(mFields);
        }

        if (userFields != null) {
            log.setUserField(userFields);
        }
        log(log);
    }

    /**
     * The first call starts the internal logger, so no background work begins until something is
     * logged.
     */
    @Override
    public void log(@NonNull final LogObject log) {
        getInternalLogger().log(new LogData.Builder(log)
                .setProjectKey(mProjectKey)
                .setProjectVersion(mProjectVersion)
                .setUserId(mUserId)
                .build());
    }

    @Override
    public String getProjectKey() {
        return mProjectKey;
    }

    @Override
    public String getProjectVersion() {
        return mProjectVersion;
    }

    /**
     * Builds a NONE-level record whose type, tag and message are all "SESSION", adds the session
     * id, and sends it through the same path so it also gets project key, version and user id.
     */
    public void sendSessionLog() {
        LogObject log = new LogObject.Builder()
                .setLogType("SESSION")
                .setLogLevel(LogLevel.NONE)
                .setLogTag("SESSION")
                .setLogMessage("SESSION")
                .build();

        SessionLog sessionLog = new SessionLog(log);
        sessionLog.setSessionId(CollectionData.getSessionId());
        log(sessionLog);
    }

    /**
     * Synchronized so concurrent first calls create and start only one InternalLogger; the
     * listener is attached before start is called.
     */
    private synchronized InternalLogger getInternalLogger() {
        if (mInternalLogger == null) {
            mInternalLogger = new InternalLogger(mProjectKey, mCollectorUrl, mSettings);
            mInternalLogger.setListener(new InternalLoggerListener());
            mInternalLogger.start();
        }

        return mInternalLogger;
    }

    @Override
    public String getUserId() {
        return mUserId;
    }

    @Override
    public void setUserId(@Nullable final String userId) {
        mUserId = userId;
    }

    @Override
    public void setUserField(@NonNull final String field, @NonNull final Object value) {
        // Reserved field names are dropped without any error.
        if (LogField.isReservedField(field)) {
            return;
        }

        if (mFields == null) {
            mFields = new HashMap<>();
        }

        // A repeated field name replaces the earlier value.
        mFields.put(field, value);
    }

    @Override
    public void setUserField(@NonNull final Map<? extends String, ?> map) {
        // Each entry goes through the single-field version, so reserved names in the map are
        // skipped too.
        for (String field : map.keySet()) {
            setUserField(field, map.get(field));
        }
    }

    /**
     * Passing null removes only the default listener.
     */
    @Override
    public void setListener(@Nullable final LoggerListener listener) {
        if (listener != null) {
            registerListener(DEFAULT_LISTENER_KEY, listener);
        } else {
            unregisterListener(DEFAULT_LISTENER_KEY);
        }
    }

    /*package*/ void registerListener(@NonNull final String key, @NonNull final LoggerListener listener) {
        mListeners.put(key, listener);
    }

    /*package*/ void unregisterListener(@NonNull final String key) {
        // Removing a key that is not registered does nothing.
        if (mListeners.containsKey(key)) {
            mListeners.remove(key);
        }
    }

    /**
     * Each key is looked up again during iteration; a listener removed in between comes back null
     * and is skipped. The other dispatch methods follow the same pattern.
     */
    private void dispatchSuccess(@NonNull final LogData log) {
        for (String key : mListeners.keySet()) {
            final LoggerListener listener = mListeners.get(key);

            if (listener != null) {
                listener.onSuccess(this, log);
            }
        }
    }

    private void dispatchFiltered(@NonNull final LogData log,
                                  @NonNull final LogFilter filter) {
        for (String key : mListeners.keySet()) {
            final LoggerListener listener = mListeners.get(key);

            if (listener != null) {
                listener.onFiltered(this, log, filter);
            }
        }
    }

    private void dispatchSaved(@NonNull final LogData log) {
        for (String key : mListeners.keySet()) {
            final LoggerListener listener = mListeners.get(key);

            if (listener != null) {
                listener.onSaved(this, log);
            }
        }
    }

    private void dispatchError(@NonNull final LogData log, final int errorCode,
                               @Nullable final String errorMessage) {
        for (String key : mListeners.keySet()) {
            final LoggerListener listener = mListeners.get(key);

            if (listener != null) {
                listener.onError(this, log, errorCode, errorMessage);
            }
        }
    }

    /**
     * Bridges InternalLogger callbacks to the dispatch methods, running on whatever thread the
     * InternalLogger calls from.
     */
    private class InternalLoggerListener implements InternalLogger.Listener {

        @Override
        public void onSuccess(final LogData log) {
            dispatchSuccess(log);
        }

        @Override
        public void onFiltered(final LogData log, final LogFilter filter) {
            dispatchFiltered(log, filter);
        }

        @Override
        public void onSaved(final LogData log) {
            dispatchSaved(log);
        }

        @Override
        public void onError(final LogData log, final int errorCode,
                            @Nullable final String errorMessage) {
            dispatchError(log, errorCode, errorMessage);
        }

    }

}
