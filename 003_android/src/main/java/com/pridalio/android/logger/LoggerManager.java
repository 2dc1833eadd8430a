package com.pridalio.android.logger;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ToastLog;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one logger per project key: {@link #newLogger(Context, LoggerConfiguration)} makes it and
 * starts loading its settings.
 */
public final class LoggerManager {

    private static final String TAG = "LoggerManager";

    private static final LoggerManager INSTANCE = new LoggerManager();

    private final Map<String, Logger> loggers = new HashMap<>();

    private LoggerManager() {
    }

    @NonNull
    public static LoggerManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean hasLogger(@NonNull String projectKey) {
        return loggers.containsKey(projectKey);
    }

    @Nullable
    public synchronized Logger getLogger(@NonNull String projectKey) {
        return loggers.get(projectKey);
    }

    /**
     * @throws IllegalArgumentException if the service zone gives no valid collector URL
     */
    @NonNull
    public synchronized Logger newLogger(@NonNull Context context,
                                         @NonNull LoggerConfiguration configuration) {
        final DefaultLogger logger;
        try {
            logger = new DefaultLogger(context.getApplicationContext(), configuration);
        } catch (MalformedURLException e) {
            ToastLog.e(TAG, "Invalid log collector URL.", e);
            throw new IllegalArgumentException(e);
        }
        loggers.put(configuration.getProjectKey(), logger);
        logger.loadSettings();
        return logger;
    }
}
