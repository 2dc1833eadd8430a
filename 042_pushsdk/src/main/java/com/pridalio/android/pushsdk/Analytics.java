/*
 * Sends push delivery-receipt events to the server. logReceived posts RECEIVED when a message
 * arrives, and logOpened posts OPENED for a launch intent that carries the receipt extras, which
 * createIntent and withDeliveryReceipt copy from the message bundle. Both go through send, which
 * builds a JSON body with the event name, a local timestamp and the parsed receipt data and posts
 * it asynchronously. A failed post is retried once, then reported by AnalyticsErrorCallback.
 */
package com.pridalio.android.pushsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 푸시 메시지 수신, 오픈에 대한 성과 추적 데이터를 전송하는 객체.
 */
final class Analytics {
    /**
     * Shared by the first post, the retry and the error report; HttpClient truncates it to whole
     * seconds, so 7.0 becomes 7000 ms.
     */
    static final double timeoutSeconds = (double) TimeUnit.SECONDS.toSeconds(7);

    static Intent createIntent(Context context, Class<? extends Activity> activityClass, Bundle extras) {
        return Analytics.withDeliveryReceipt(new Intent(context, activityClass), extras);
    }

    static Intent withDeliveryReceipt(Intent intent, Bundle extras) {
        Intent result = new Intent(intent);

        String messageDeliveryReceipt = extras.getString("messageDeliveryReceipt");
        String messageDeliveryReceiptData = extras.getString("messageDeliveryReceiptData");

        // The pair is copied only when both extras exist; if either is missing, neither is, and
        // logOpened then skips the event.
        if (messageDeliveryReceipt != null && messageDeliveryReceiptData != null) {
            result.putExtra("messageDeliveryReceipt", messageDeliveryReceipt);
            result.putExtra("messageDeliveryReceiptData", messageDeliveryReceiptData);
        }

        return result;
    }

    static void logReceived(String serverUrl, String appKey, String messageDeliveryReceipt, String messageDeliveryReceiptData) {
        // parseBoolean is true only for the text true, in any case; null or any other value means
        // no receipt is sent.
        if (!(Boolean.parseBoolean(messageDeliveryReceipt))) {
            return;
        }

        send("RECEIVED", serverUrl, appKey, messageDeliveryReceiptData);
    }

    static void logOpened(Context context, Intent intent, String serverUrl, String appKey) {
        if (intent == null) {
            return;
        }

        if (!(intent.hasExtra("messageDeliveryReceipt") && intent.hasExtra("messageDeliveryReceiptData"))) {
            return;
        }

        String messageDeliveryReceipt = intent.getStringExtra("messageDeliveryReceipt");
        String messageDeliveryReceiptData = intent.getStringExtra("messageDeliveryReceiptData");

        if (messageDeliveryReceipt == null || messageDeliveryReceiptData == null) {
            return;
        }

        if (!Boolean.parseBoolean(messageDeliveryReceipt)) {
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences("toast.pushsdk.analytics", 0);

        // The last reported receipt data is kept in a preferences file, so a second open with the
        // same data sends nothing.
        String recentData = prefs.getString("toast.pushsdk.recent.process.data", "");

        if (messageDeliveryReceiptData.equals(recentData)) {
            return;
        }

        // The data is stored with the synchronous commit before sending, so a repeated call right
        // after sees it even if this post later fails.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("toast.pushsdk.recent.process.data", messageDeliveryReceiptData);
        editor.commit();

        send("OPENED", serverUrl, appKey, messageDeliveryReceiptData);
    }

    private static void send(String event, String serverUrl, String appKey, String data) {
        JSONObject body = new JSONObject();

        try {
            body.put("event", event);

            Date now = new Date();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZ", Locale.US);

            format.setTimeZone(TimeZone.getDefault());

            String timestamp = format.format(now);

            // After the fixed 23-character time, ZZZ yields an offset such as +0900; inserting a
            // colon at index 26 gives +09:00.
            body.put("eventDateTime", timestamp.substring(0, 26) + ":" + timestamp.substring(26));

            // Receipt data that is not a JSON object raises JSONException, and then nothing is
            // sent.
            body.put("messageDeliveryReceiptData", new JSONObject(data));
        } catch (JSONException e) {
            Log.e("PushAnalytics", new StringBuilder("analytics,onReceived,exception=").append(e.getMessage()).append(",stacktrace=").append(Log.getStackTraceString(e)).toString());

            return;
        }

        // A trailing slash on serverUrl is dropped so the path joins with a single slash.
        String url = (serverUrl.endsWith("/") ? serverUrl.substring(0, serverUrl.length() - 1) : serverUrl) + String.format("/push/v2.0/appkeys/%s/message-delivery-receipts", new Object[]{appKey});

        // Success is ignored; the first failure makes AnalyticsRetryCallback post the same body
        // once more.
        new HttpClient(url, TimeUnit.SECONDS, timeoutSeconds).sendWithCallbacks(body, NoOpErrorCallback.getInstance(), new AnalyticsRetryCallback(url, body, event));
    }
}
