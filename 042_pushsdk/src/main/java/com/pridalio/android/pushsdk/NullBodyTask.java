/*
 * AsyncTask that sends a request with no body through HttpClient.sendRequest on a background
 * thread, so no output stream is opened; on the main thread it then calls onSuccess when a body
 * arrived without error, and onError otherwise.
 */
package com.pridalio.android.pushsdk;

import android.os.AsyncTask;

import com.pridalio.android.pushsdk.HttpClient.Response;
import com.pridalio.android.pushsdk.HttpClient.ResponseCallback;

final class NullBodyTask extends AsyncTask<Void, Void, Response> {
    final ResponseCallback callback;
    final HttpClient client;

    NullBodyTask(HttpClient client, ResponseCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    protected void onPostExecute(Response result) {
        if (result.isSuccessful()) {
            this.callback.onSuccess(result.getHeader(), result.body);
        } else {
            this.callback.onError(result.error);
        }
    }

    protected Response doInBackground(Void... params) {
        return client.sendRequest(null);
    }
}
