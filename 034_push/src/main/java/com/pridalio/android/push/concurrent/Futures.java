/*
 * Static helper whose immediate method wraps a ready result in an ImmediateFuture.
 */
package com.pridalio.android.push.concurrent;

import androidx.annotation.AnyThread;

import java.util.concurrent.Future;

public class Futures {

    private Futures() {
    }

    @AnyThread
    public static <TResult> Future<TResult> immediate(TResult result) {
        return new ImmediateFuture<>(result);
    }
}
