package com.pridalio.android.push.concurrent;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The shared background executor of the push SDK (API calls, image downloads). Its threads are
 * daemons, so they never keep the process alive.
 */
public class DefaultExecutor {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(@NonNull Runnable runnable) {
            Thread thread = new Thread(runnable, "toast-push-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    private DefaultExecutor() {
    }

    @NonNull
    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }
}
