/*
 * Retries a failed analytics post exactly once with the same URL, body and shared timeout; success
 * is ignored and a second failure hands the event name to AnalyticsErrorCallback.
 */
package com.pridalio.android.pushsdk;

import com.pridalio.android.pushsdk.HttpClient.ErrorCallback;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

final class AnalyticsRetryCallback implements ErrorCallback {
    private final String url;
    private final JSONObject body;
    private final String eventName;

    AnalyticsRetryCallback(String url, JSONObject body, String eventName) {
        this.url = url;
        this.body = body;
        this.eventName = eventName;
    }

    @Override
    public final void onError(Throwable t) {
        new HttpClient(this.url, TimeUnit.SECONDS, Analytics.timeoutSeconds).sendWithCallbacks(this.body, NoOpResponseCallback.getInstance(), new AnalyticsErrorCallback(this.eventName));
    }
}
