package com.pridalio.android.logger.storage;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.logger.LogBatch;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Singleton to manage instances of {@link LogStorage}.
 */
public final class LogStorageManager {
    /**
     * For a files directory "/f" and path "app" this gives "/f/toast/logger/app".
     */
    private static final String PATH_FORMAT = "%1$s/toast/logger/%2$s";

    // Instance holder for singleton pattern.
    private static class InstanceHolder {
        /**
         * The holder class delays creating the instance until getInstance first runs, and class
         * initialization makes that thread-safe.
         */
        private static final LogStorageManager INSTANCE = new LogStorageManager();
    }


    /** Single-thread executor to do I/O operations on background thread. */
    private final ExecutorService executor;

    /** Log storage instance map. */
    private final Map<String, LogStorage> storages;

    /**
     * Returns singleton instance of {@link LogStorageManager}.
     */
    public static LogStorageManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private LogStorageManager() {
        storages = new ConcurrentHashMap<>();
        // One thread runs every storage task for all paths, in submission order. This class never
        // shuts the executor down.
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Creates a full file path to be linked to the storage.
     *
     * @param context application context
     * @param path relative path from the global private directory to be used by application
     * @return path to directory used for the storage linked to
     */
    private static String buildPath(@NonNull Context context, @NonNull String path) {
        File dir = context.getFilesDir();
        return String.format(PATH_FORMAT, dir.getAbsolutePath(), path);
    }

    /**
     * Returns a certain {@link LogStorage} instance, makes new instance if it has not existed yet.
     * 
     * @return {@link LogStorage} instance linked to certain path
     */
    private synchronized LogStorage getStorage(@NonNull Context context, @NonNull String path) {
        // Storages are keyed by the relative path only, so the Context of the first call decides
        // the directory. Synchronized keeps the check and the put together, so each path gets one
        // FileLogStorage.
        if (!storages.containsKey(path)) {
            String buildPath = buildPath(context, path);
            // The FileLogStorage constructor creates and scans the directory. getStorage is only
            // called inside executor tasks, so that I/O stays off the caller's thread.
            storages.put(path, new FileLogStorage(buildPath));
        }
        return storages.get(path);
    }

    /**
     * Loads logs from a storage blocking current thread.
     *
     * @param context application context
     * @param path relative path from the global private directory for logs to be loaded from
     * @return {@link LogBatch} data loaded from the log storage, or <code>null</code> if no batch is pending
     * @throws InterruptedException if the thread has been interrupted while blocking occurred
     * @throws LogStorageException if any non-interruption errors occur
     */
    public LogBatch loadLogs(@NonNull final Context context, @NonNull final String path) throws InterruptedException, LogStorageException {
        Callable<LogBatch> callable = new Callable<LogBatch>() {
            @Override
            public LogBatch call() throws Exception {
                LogStorage storage = getStorage(context, path);
                return storage.load();
            }
        };

        Future<LogBatch> future = executor.submit(callable);

        try {
            // Blocks until the single executor thread runs the task. A blocking method called from
            // an async callback runs on that same thread, waits on itself and never returns.
            return future.get();
        } catch (ExecutionException e) {
            // The task's exception, including ClassNotFoundException from reading, arrives as the
            // cause of the ExecutionException.
            throw new LogStorageException(e);
        }
    }

    /**
     * Loads logs from a storage with a callback.
     *
     * @param context application context
     * @param path relative path from the global private directory for logs to be loaded from
     * @param callback the callback to be called when the operation is completed,
     *                 both of logs and exception may be <code>null</code>; check the exception first.
     */
    public void loadLogsAsync(@NonNull final Context context, @NonNull final String path, @NonNull final LogStorageManager.LoadCallback callback) {
        executor.execute(new Runnable() {
            public void run() {
                try {
                    LogStorage storage = getStorage(context, path);
                    // This runs on the executor thread, so the callback does too. If onLoaded
                    // throws during the success call, the catch calls onLoaded again with that
                    // exception.
                    LogBatch batch = storage.load();
                    callback.onLoaded(batch, null);
                } catch (Exception e) {
                    // on error
                    callback.onLoaded(null, e);
                }
            }
        });
    }

    /**
     * Saves logs to a storage blocking current thread.
     * After the operation has been succeeded, count value will be positive afterward.
     *
     * @param context application context
     * @param path relative path from the global private directory for logs to be saved to
     * @param batch {@link LogBatch} data to be saved
     * @throws InterruptedException if the operation has been canceled
     * @throws LogStorageException if any other error occurs
     */
    public void saveLogs(@NonNull final Context context, @NonNull final String path, @NonNull final LogBatch batch) throws InterruptedException, LogStorageException {
        Callable<Object> callable = new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                LogStorage storage = getStorage(context, path);
                storage.save(batch);
                return null;
            }
        };

        Future<Object> future = executor.submit(callable);

        try {
            // The result is always null; get only waits for completion and rethrows failures.
            future.get();
        } catch (ExecutionException e) {
            throw new LogStorageException(e);
        }
    }

    /**
     * Saves logs to a storage with a callback.
     * After the operation has been succeeded, count value will be positive afterward.
     * The callback is called on the executor's background thread.
     *
     * @param context application context
     * @param path relative path from the global private directory for logs to be saved to
     * @param batch {@link LogBatch} data to be saved
     * @param callback the callback to be called when the operation is completed
     */
    public void saveLogsAsync(@NonNull final Context context, @NonNull final String path, @NonNull final LogBatch batch, @NonNull final LogStorageManager.ErrorCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LogStorage storage = getStorage(context, path);
                    storage.save(batch);
                    // Only IOException is caught. A RuntimeException from save or from this
                    // callback ends the task without any callback.
                    callback.onError(null);
                } catch (IOException e) {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Deletes logs from a storage blocking current thread.
     * 
     * @param context application context
     * @param path relative path
     * @param batch {@link LogBatch} data to be deleted
     * @throws InterruptedException if the operation has been canceled
     * @throws LogStorageException if any other error occurred
     */
    public boolean deleteLogs(@NonNull final Context context, @NonNull final String path, @NonNull final LogBatch batch) throws InterruptedException, LogStorageException {
        Callable<Boolean> callable = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // delete declares no checked exception, so call() needs no throws clause.
                LogStorage storage = getStorage(context, path);
                return storage.delete(batch);
            }
        };

        Future<Boolean> future = executor.submit(callable);
        try {
            return future.get();
        } catch (ExecutionException e) {
            throw new LogStorageException(e);
        }
    }

    /**
     * Delete logs from a storage with a callback.
     *
     * @param context application context
     * @param path relative path from the global private directory for the storage to be deleted
     * @param batch {@link LogBatch} data to be deleted
     * @param callback the callback to be called when the operation is completed
     */
    public void deleteLogsAsync(@NonNull final Context context, @NonNull final String path, @NonNull final LogBatch batch, @NonNull final DeleteCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // There is no catch here: if getStorage or delete throws, onResult is never
                // called.
                boolean deleted = getStorage(context, path).delete(batch);
                callback.onResult(deleted);
            }
        });
    }

    /**
     * Callback to be called when the delete operation has been completed.
     */
    public interface DeleteCallback {
        /**
         * Called when the operation has been completed.
         *
         * @param deleted <code>true</code> if the batch is deleted successfully
         *                if there was no such logs, returns <code>false</code>
         */
        void onResult(boolean deleted);
    }

    /**
     * Callback to be called when the operation has been completed,
     * that is saving logs into a storage.
     */
    public interface ErrorCallback {
        /**
         * Called when the operation has been completed, an error is reported.
         *
         * @param e the error occurred while the operation. If the operation has been done successfully, {@code null} will be given.
         */
        void onError(@Nullable IOException e);
    }

    /**
     * Callback to be called when the load operation has been completed.
     */
    public interface LoadCallback {
        /**
         * Called when the operation has been completed with its result.
         * Fields of <code>batch</code>, and <code>error</code> may be <code>null</code>,
         * so you have to check if the value is <code>null</code> before use it.
         *
         * @param batch {@link LogBatch} read from a log storage, <code>null</code> if no batch is pending
         * @param error the error occurred while the operation. If the operation has been done successfully, {@code null} will be given.
         */
        void onLoaded(@Nullable LogBatch batch, @Nullable Exception error);
    }
}
