/*
 * Queues Runnables on a Handler bound to the main Looper, so they run later on the UI thread
 * whichever thread posts them.
 */
package com.pridalio.android.pushsdk.threading;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadPoster {

    private static final Handler handler = new Handler(Looper.getMainLooper());


    private MainThreadPoster() {}


    public static void post(Runnable runnable) {
        handler.post(runnable);
    }
}
