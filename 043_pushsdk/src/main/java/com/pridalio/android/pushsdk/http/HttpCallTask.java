/*
 * Runs one HttpExecutor off the UI thread with AsyncTask, then reports the HttpResponse to a
 * ResponseListener back on the UI thread. A successful response goes to onResponse with the lazily
 * parsed header and the JSON body. Any other response goes to onError with a code from
 * classifyError.
 */
package com.pridalio.android.pushsdk.http;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import java.io.IOException;

import org.json.JSONException;

/**
 * Runs an http request in the background and delivers the result to a listener.
 */
public final class HttpCallTask extends AsyncTask<Void, Void, HttpResponse> {


    public interface CompletionListener {

        void onCompleted();
    }


    @NonNull
    private HttpExecutor request;


    @NonNull
    private ResponseListener listener;


    public HttpCallTask(@NonNull HttpExecutor request, @NonNull ResponseListener listener) {
        this.request = request;
        this.listener = listener;
    }


    @Override
    protected HttpResponse doInBackground(Void... params) {
        return request.execute();
    }


    @Override
    protected void onPostExecute(HttpResponse response) {
        deliver(response);
    }


    private HttpResponse runRequest() {
        return request.execute();
    }


    private void deliver(HttpResponse response) {
        // Success means a non-null body and no error. A 200 body that lacks a valid header object
        // still lands here, with a header whose successful flag is false.
        if (response.isSuccessful()) {
            listener.onResponse(response.getHeader(), response.body);
        } else {
            Throwable error = response.error;
            listener.onError(classifyError(error), error);
        }
    }


    /**
     * Maps an error to its code: 2 for I/O, 7 for invalid JSON, 3 for a non-OK status, 1 otherwise.
     */
    private static int classifyError(Throwable error) {
        // Starts at 1 so that anything else, including a null error, maps to the generic code. A
        // MalformedURLException is an IOException, so it gives 2.
        int code = 1;
        if (error instanceof IOException) {
            code = 2;
        } else if (error instanceof JSONException) {
            code = 7;
        } else if (error instanceof HttpNotOkException) {
            code = 3;
        }
        return code;
    }
}
