/*
 * Holds one process-wide cached thread pool, created when InstanceHolder is first loaded. Callers
 * reach it through InstanceHolder.instance.executor.
 */
package com.pridalio.android.pushsdk.threading;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackgroundExecutor {

    public static final class InstanceHolder {
        public static final BackgroundExecutor instance = new BackgroundExecutor();

        InstanceHolder() {}
    }


    public ExecutorService executor = Executors.newCachedThreadPool();


    private BackgroundExecutor() {}


    private static ExecutorService getExecutor() {
        return InstanceHolder.instance.executor;
    }
}
