/*
 * Posts one analytics event as JSON to the delivery-receipt endpoint for its app key and zone.
 * send builds the URL with DeliveryUrls and the body with toRequestBody, then reads the server's
 * JSON header when the HTTP response is successful. Failures are logged and written to the audit
 * log. The boolean result tells the sender whether to remove the event: only an unsuccessful HTTP
 * status returns false and keeps it.
 */
package com.pridalio.android.push.analytics.delivery;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.http.DefaultHttpRequest;
import com.pridalio.android.http.HttpClient;
import com.pridalio.android.http.HttpResponse;
import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.analytics.AnalyticsEvent;
import com.pridalio.android.push.audit.PushAuditLogger;
import com.pridalio.android.push.util.ToStringUtils;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

class EventUploader {

    private static final String TAG = EventUploader.class.getSimpleName();


    @NonNull
    private final Context context;
    @NonNull
    private final AnalyticsEvent event;


    EventUploader(@NonNull Context context, @NonNull AnalyticsEvent event) {
        this.context = context;
        this.event = event;
    }


    @WorkerThread
    boolean send() {
        // Without a zone or app key no URL can be built, and returning true lets the sender remove
        // the event rather than retry it.
        if (null == event.getServiceZone() || null == event.getAppKey()) {
            return true;
        }

        try {
            // Reverses the name() stored by AnalyticsEvent's builder.
            final ServiceZone serviceZone = ServiceZone.valueOf(event.getServiceZone());
            final String url = DeliveryUrls.buildReceiptUrl(event.getAppKey(), serviceZone);
            final String request = event.toRequestBody();
            final HttpResponse response = HttpClient.execute(
                    DefaultHttpRequest.newBuilder()
                            .addHeader("Content-Type", "application/json")
                            .setMethod("POST")
                            .setUrl(url)
                            .setBody(request)
                            .build()
            );

            // The return value follows only the HTTP status. A successful response whose header
            // reports isSuccessful false is audited and logged but still returns true, so the
            // event is removed.
            boolean successful = response.isSuccessful();
            if (successful) {
                String responseBody = response.getBody();
                // The body must be a JSON object with a header holding resultCode, resultMessage
                // and isSuccessful. A missing key or a non-JSON body throws JSONException, which
                // ends in true below.
                JSONObject responseHeader = new JSONObject(responseBody)
                        .getJSONObject("header");
                int resultCode = responseHeader.getInt("resultCode");
                String resultMessage = responseHeader.getString("resultMessage");
                boolean resultIsSuccessful = responseHeader.getBoolean("isSuccessful");

                if (!resultIsSuccessful) {
                    String msg = String.format(
                            Locale.getDefault(),
                            "Failed to send analytics data because of server error : code[%d] message[%s]",
                            resultCode,
                            resultMessage
                    );
                    auditFailure(msg, url, request, responseBody);
                    PushLog.e(TAG, msg);
                }
            } else {
                String msg = String.format(
                        Locale.getDefault(),
                        "Failed to send analytics data because of http error : %s",
                        ToStringUtils.httpErrorMessage(response)
                );
                auditFailure(msg, url, request, null);
                PushLog.e(TAG, msg);
            }
            return successful;
        } catch (IOException e) {
            PushLog.e(TAG, "Failed to send analytics data", e);
        } catch (JSONException e) {
            PushLog.e(TAG, "Failed to parse server response from push analytics", e);
        }

        // Reached after an IOException or JSONException; returning true discards the event instead
        // of keeping it for retry.
        return true;
    }


    /**
     * Records the failure under the "ANALYTICS" category with the request URL and body;
     * responseBody is null for HTTP errors.
     */
    private void auditFailure(
            @NonNull String message,
            @NonNull String requestUrl,
            @NonNull String requestBody,
            @Nullable String responseBody) {
        PushAuditLogger.traceErrorWithRequest(
                context,
                "ANALYTICS",
                message,
                requestUrl,
                requestBody,
                responseBody,
                null
        );
    }

}
