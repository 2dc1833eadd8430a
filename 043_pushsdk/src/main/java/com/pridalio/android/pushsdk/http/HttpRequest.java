/*
 * Holds a URL and a timeout and starts asynchronous GET or POST calls. Each call builds a fresh
 * HttpExecutor, runs it in its own HttpCallTask, and delivers the result to the given
 * ResponseListener.
 */
package com.pridalio.android.pushsdk.http;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Sends http requests.
 */
public final class HttpRequest {

    public final String url;


    public final long timeoutMillis;


    public HttpRequest(String url, TimeUnit unit, double timeout) {
        this.url = url;
        // The timeout is truncated to whole units before conversion: 30.0 SECONDS gives 30000 ms,
        // but 1.5 SECONDS gives 1000 ms.
        this.timeoutMillis = unit.toMillis((long) timeout);
    }


    /**
     * Main thread because an AsyncTask must be started from the UI thread.
     */
    @MainThread
    public final void get(@NonNull final ResponseListener listener) {
        HttpExecutor executor = HttpExecutor.get(url, timeoutMillis);
        new HttpCallTask(executor, listener).execute();
    }


    @MainThread
    public final void post(@NonNull final JSONObject data, @NonNull final ResponseListener listener) {
        HttpExecutor executor = HttpExecutor.post(url, data, timeoutMillis);
        new HttpCallTask(executor, listener).execute();
    }


    @WorkerThread
    private HttpResponse executeSync(@NonNull JSONObject data) {
        HttpExecutor executor = HttpExecutor.post(url, data, timeoutMillis);
        return executor.execute();
    }
}
