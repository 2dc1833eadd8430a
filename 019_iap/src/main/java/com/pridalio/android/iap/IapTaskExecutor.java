package com.pridalio.android.iap;

import androidx.annotation.NonNull;

import com.pridalio.android.function.BiConsumer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs {@link IapTask}s one at a time, in the order given, on a single worker thread.
 * The callback is called on that worker thread; callers that touch the UI post to it themselves.
 */
public class IapTaskExecutor {

    @NonNull
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(@NonNull Runnable runnable) {
            Thread thread = new Thread(runnable, "IapTaskExecutor");
            // The worker never keeps the process alive.
            thread.setDaemon(true);
            return thread;
        }
    });

    public <T> void execute(@NonNull final IapTask<T> task, @NonNull final BiConsumer<IapResult, T> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                task.execute(callback);
            }
        });
    }

    /**
     * Stops the running task and drops the waiting ones; their callbacks are not called.
     */
    public void shutdownNow() {
        executor.shutdownNow();
    }
}
