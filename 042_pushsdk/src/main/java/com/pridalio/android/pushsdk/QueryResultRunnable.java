/*
 * Carries a query callback, error code and result map to the thread that runs it; a null callback
 * makes run do nothing, and the error and response handlers pass a null map on failure.
 */
package com.pridalio.android.pushsdk;

import java.util.Map;

final class QueryResultRunnable implements Runnable {

    private final int errorCode;
    private final PushSdk.OnQuery callback;
    private final Map data;

    private QueryResultRunnable(PushSdk.OnQuery callback, int errorCode, Map data) {
        this.callback = callback;
        this.errorCode = errorCode;
        this.data = data;
    }
    @Override
    public final void run() {
        if ( callback != null ) {
            callback.fire(errorCode, data);
        }
    }

    public static Runnable of(PushSdk.OnQuery callback, int errorCode, Map data) {
        return new QueryResultRunnable(callback, errorCode, data);
    }
}
