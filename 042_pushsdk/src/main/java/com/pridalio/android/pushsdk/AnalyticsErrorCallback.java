/*
 * Last step of the analytics send chain: once the retry has also failed, it logs a warning naming
 * the event and posts an ERROR record about it to a remote log endpoint. Both callbacks of that
 * post are empty, so a failed report ends the chain with no further attempt.
 */
package com.pridalio.android.pushsdk;

import android.util.Log;

import com.pridalio.android.pushsdk.HttpClient.ErrorCallback;
import com.pridalio.android.pushsdk.HttpClient.ResponseCallback;
import com.pridalio.android.pushsdk.HttpClient.ResponseHeader;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

final class AnalyticsErrorCallback implements ErrorCallback {
    private final String eventName;

    AnalyticsErrorCallback(String eventName) {
        this.eventName = eventName;
    }

    @Override
    public final void onError(Throwable t) {
        Log.w("PushAnalytics", new StringBuilder("Failed to send ").append(this.eventName).append(" message").toString());

        // The body is filled in an instance initializer of an anonymous JSONObject; a
        // JSONException there is swallowed, so the fields set so far are still sent.
        new HttpClient("https://api-logncrash.cloud.pridalio.com/v2/log", TimeUnit.SECONDS, Analytics.timeoutSeconds).sendAsync(new JSONObject() {
            {
                try {
                    put("projectName", "YOUR_LOGNCRASH_APPKEY");
                    put("projectVersion", "push-aos-sdk");
                    put("logVersion", "v2");
                    put("body", String.format("Failed to send %s message", new Object[]{eventName}));
                    // A null throwable still yields an errorMessage, using a fixed fallback text.
                    put("errorMessage", t != null ? t.getMessage() : "Raises unexpected error when sending analytics data");
                    put("logLevel", "ERROR");
                    put("logSource", "real");
                    put("logType", "aos");
                    put("Platform", "AOS");
                    put("host", "push-sdk");
                } catch (JSONException e) {
                }
            }
        }, new ResponseCallback() {
            @Override
            public void onSuccess(ResponseHeader header, JSONObject body) {
            }

            @Override
            public void onError(Throwable th) {
            }
        });
    }
}
