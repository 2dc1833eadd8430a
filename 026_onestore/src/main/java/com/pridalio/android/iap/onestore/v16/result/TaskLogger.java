package com.pridalio.android.iap.onestore.v16.result;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.onestore.OneStoreClient;

/**
 * An abstract class responsible for logging within tasks
 */
public abstract class TaskLogger {

    /**
     * Logs with "Debug" log level.
     * @param name Logging name
     * @param action Logging action
     * @param message Message to log
     * @param userId User ID
     */
    public abstract void log(
        @NonNull String name, @NonNull String action, @NonNull String message, @Nullable String userId);

    /**
     * Logs with "Debug" log level.
     * @param name Logging name
     * @param action Logging action
     * @param message Message to log
     * @param userId User ID
     * @param taskDetail Task details
     */
    public abstract void logTask(
        @NonNull String name, @NonNull String action, @NonNull String message, @Nullable String userId, @Nullable TaskDetail taskDetail);

    /**
     * Logs with "Error" log level.
     * @param name Logging name
     * @param action Logging action
     * @param message Message to log
     * @param userId User ID
     * @param exception {@link IapException} object containing the error code and message.
     */
    public abstract void logError(
        @NonNull String name, @NonNull String action, @NonNull String message, @Nullable String userId, @NonNull IapException exception);

    /**
     * Logs with "Error" log level.
     * @param name Logging name
     * @param action Logging action
     * @param message Message to log
     * @param userId User ID
     * @param exception The exception raised
     * @param taskDetail Task details
     */
    public abstract void logErrorTask(
            @NonNull String name, @NonNull String action, @NonNull String message,
            @Nullable String userId, @NonNull IapException exception, @Nullable TaskDetail taskDetail);

    /**
     * Used when a task is not given its own logger. Every entry is then written through the SDK
     * internal logger, with this client's app key, service zone, store code and store version
     * attached.
     */
    public static TaskLogger create(@NonNull OneStoreClient client) {
        return new DefaultTaskLogger(client);
    }
}
