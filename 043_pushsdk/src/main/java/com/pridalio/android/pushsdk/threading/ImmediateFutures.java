/*
 * Wraps an already known value in a Future by submitting a trivial Callable to the shared
 * background pool. The Future completes once a pool thread has run it.
 */
package com.pridalio.android.pushsdk.threading;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public final class ImmediateFutures {

    private ImmediateFutures() {}

    public static <TResult> Future<TResult> submitValue(final TResult value) {
        return BackgroundExecutor.InstanceHolder.instance.executor.submit(new Callable<TResult>() {
            @Override
            public TResult call() {
                return value;
            }
        });
    }
}
