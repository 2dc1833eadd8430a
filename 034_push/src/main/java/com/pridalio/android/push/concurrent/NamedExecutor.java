package com.pridalio.android.push.concurrent;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * An executor with one daemon thread of the given name; tasks run one at a time in order.
 */
public class NamedExecutor {

    @NonNull
    private final Executor executor;

    public NamedExecutor(@NonNull final String name) {
        executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable runnable) {
                Thread thread = new Thread(runnable, name);
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    @NonNull
    public Executor getExecutor() {
        return executor;
    }
}
