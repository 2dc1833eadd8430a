/*
 * Reports push-message delivery receipts to an analytics server. It sends RECEIVED when a message
 * arrives and OPENED when the user opens the activity launched from that message. initialize must
 * run first: it stores the server URL and app key in private shared preferences, and later calls
 * read both back from there, refusing to report until both exist. Receipt fields travel from the
 * incoming bundle into a launch intent through attachReceiptExtras, and onOpened reads them back
 * out of it. sendEvent posts a JSON body and retries once on a transport error, then saves the
 * event for a later resend or sends an audit log.
 */
package com.pridalio.android.pushsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.pridalio.android.pushsdk.analytics.ResendStorage;
import com.pridalio.android.pushsdk.analytics.ResendTask;
import com.pridalio.android.pushsdk.http.HttpRequest;
import com.pridalio.android.pushsdk.http.HttpResponse;
import com.pridalio.android.pushsdk.http.ResponseListener;
import com.pridalio.android.pushsdk.internal.PushLogger;
import com.pridalio.android.pushsdk.internal.audit.AnalyticsSendAudit;
import com.pridalio.android.pushsdk.internal.audit.AuditLogSender;
import com.pridalio.android.pushsdk.util.DateUtils;
import com.pridalio.android.pushsdk.util.UrlUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

final class PushAnalyticsImpl {
    /**
     * One private preferences file holds the analytics URL, the app key and the receipt data of
     * the last OPENED event.
     */
    private static final String analyticsPrefName = "toast.pushsdk.analytics";
    
    private static final String urlKey = "toast.pushsdk.analytics.url";
    private static final String appKeyKey = "toast.pushsdk.analytics.appkey";
    /**
     * Holds the receipt data of the last OPENED event sent, so handleReceivedIntent can drop a
     * repeated open of the same notification.
     */
    private static final String recentDataKey = "toast.pushsdk.recent.process.data";
    
    /**
     * The app key is filled in and the result is appended to the base URL, so key abc gives
     * /push/v2.0/appkeys/abc/message-delivery-receipts.
     */
    private static final String receiptPathFormat = "/push/v2.0/appkeys/%s/message-delivery-receipts";    
    /**
     * Keys shared by the receipt bundle and the launch intent: receiptKey holds a string parsed as
     * a boolean that decides whether to report, and receiptDataKey holds the JSON receipt payload.
     */
    static final String receiptKey = "messageDeliveryReceipt";
    static final String receiptDataKey = "messageDeliveryReceiptData";
    static final String notificationDataKey = "notificationReceivedData";
    
    private static final String receivedEvent = "RECEIVED";
    private static final String openedEvent = "OPENED";
    
    /**
     * Timeout in seconds for every analytics POST, including the retry; it starts at 20 and
     * setTimeout replaces it.
     */
    private static double timeoutSeconds;
    private static final double defaultTimeoutSeconds = TimeUnit.SECONDS.toSeconds(20);

    static {
        timeoutSeconds = defaultTimeoutSeconds;
    }
    
    /**
     * Last context handed in; the second-failure path in sendEvent needs it to persist a resend
     * task, and it skips saving while this is null.
     */
    private static Context appContext = null;

    // --- Initialize ---

    static boolean initialize(Context context,
                              String analyticsUrl,
                              String appKey) {

        // All three inputs are checked before storage is touched, so a rejected call leaves
        // earlier settings in place.
        if (context == null) {
            PushLogger.error("Fail to initialize because of context is null in PushAnalytics");
            return false;
        }

        if (TextUtils.isEmpty(analyticsUrl)) {
            PushLogger.error("Fail to initialize because of url is null or empty in PushAnalytics");
            return false;
        }

        if (TextUtils.isEmpty(appKey)) {
            PushLogger.error("Fail to initialize because of appKey is null or empty in PushAnalytics");
            return false;
        }
        
        appContext = context;
        
        SharedPreferences.Editor editor = context
                .getSharedPreferences(analyticsPrefName, Context.MODE_PRIVATE)
                .edit();
        editor.putString(urlKey, analyticsUrl);
        editor.putString(appKeyKey, appKey);
        // commit writes synchronously and returns whether the write succeeded, so isInitialized
        // sees both values as soon as this returns true.
        return editor.commit();
    }
    
    static void setTimeout(TimeUnit timeUnit, long timeout) {
        // toSeconds truncates, so 1500 milliseconds becomes 1 second and anything under a second
        // becomes 0.
        timeoutSeconds = timeUnit.toSeconds(timeout);
    }

    static Intent newIntentWithReceipt(Context context, Class<? extends Activity> cls, Bundle receiptInfo) {
        Intent intent = new Intent(context, cls);
        return attachReceiptExtras(intent, receiptInfo);
    }

    static Intent attachReceiptExtras(Intent intent, Bundle receiptInfo) {
        // Works on a copy, so the caller's intent is left unchanged; extras are added only when
        // both receipt strings are present, otherwise the copy comes back without them.
        intent = new Intent(intent);
        String receipt = receiptInfo.getString(receiptKey);
        String receiptData = receiptInfo.getString(receiptDataKey);

        if (receipt != null && receiptData != null) {
            intent.putExtra(receiptKey, receipt);
            intent.putExtra(receiptDataKey, receiptData);
            // The whole bundle is attached as well, because handleReceivedIntent ignores intents
            // that lack this extra.
            intent.putExtra(notificationDataKey, receiptInfo);
        }
        return intent;
    }

    static void onReceived(Context context, Bundle receiptInfo) {
        if (!isInitialized(context)) {
            PushLogger.error("Failed to call onReceived, You MUST call PushAnalytics.initialize method");
            return;
        }

        appContext = context;

        String receipt = receiptInfo.getString(receiptKey);
        String receiptData = receiptInfo.getString(receiptDataKey);

        if (receipt == null || receiptData == null) {
            return;
        }

        // parseBoolean is case-insensitive and gives false for anything but "true", so a value
        // such as "yes" suppresses the receipt.
        boolean sendReceipt = Boolean.parseBoolean(receipt);
        if (!sendReceipt) {
            return;
        }

        String appKey = readPreference(context, appKeyKey);
        sendEvent(context, receivedEvent, getAnalyticsUrl(context), appKey, receiptData);
    }

    static void onOpened(Context context, Intent intent) {
        if (!isInitialized(context)) {
            PushLogger.error("Failed to call onOpened, You MUST call PushAnalytics.initialize method");
            return;
        }

        String appKey = getAppKey(context);
        String analyticsUrl = getAnalyticsUrl(context);
        handleReceivedIntent(context, intent, analyticsUrl, appKey);
    }

    private static void handleReceivedIntent(Context context, Intent intent, String analyticsUrl, String appKey) {
        if (intent == null) {
            return;
        }

        // All three extras must be present, so an intent not built by attachReceiptExtras, or one
        // built from an incomplete bundle, is ignored.
        if (!intent.hasExtra(receiptKey) ||
                !intent.hasExtra(receiptDataKey) ||
                !intent.hasExtra(notificationDataKey)) {
            return;
        }

        appContext = context;

        String receipt = intent.getStringExtra(receiptKey);
        String receiptData = intent.getStringExtra(receiptDataKey);
        intent.getBundleExtra(notificationDataKey);

        if (receipt == null || receiptData == null) {
            return;
        }

        boolean sendReceipt = Boolean.parseBoolean(receipt);
        if (!sendReceipt) {
            return;
        }

        SharedPreferences preferences = context
                .getSharedPreferences(analyticsPrefName, Context.MODE_PRIVATE);

        // skip a receipt that was already reported
        if (receiptData.equals(preferences.getString(recentDataKey, ""))) {
            return;
        }

        // The receipt is recorded before the request goes out, so a repeated open is suppressed
        // even when this send later fails; apply writes asynchronously.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(recentDataKey, receiptData);
        editor.apply();

        sendEvent(context, openedEvent, analyticsUrl, appKey, receiptData);
    }

    
    // publish device receiptData
    private static void sendEvent(final Context context,
                                  final String eventName,
                                  final String analyticsUrl,
                                  final String appKey,
                                  String receiptData) {
        PushLogger.debug("Received " + eventName + " event, body=" + receiptData);

        final JSONObject requestBody = new JSONObject();
        try {
            // receiptData must parse as a JSON object; if it does not, the event is logged and
            // dropped with no retry, resend or audit.
            JSONObject data = new JSONObject(receiptData);

            requestBody.put("event", eventName);
            requestBody.put("eventDateTime", DateUtils.formatDate(new Date()));
            requestBody.put("messageDeliveryReceiptData", data);
        } catch (JSONException e) {
            PushLogger.error("analytics,onReceived" +
                    ",exception=" + e.getMessage() +
                    ",stacktrace=" + Log.getStackTraceString(e));
            return;
        }
        // The audit builder is created up front so that either failure path can add the response
        // or error before sending it.
        final AnalyticsSendAudit.Builder auditBuilder = AnalyticsSendAudit.create(context, appKey, eventName, receiptData, requestBody);
        final String path = String.format(receiptPathFormat, appKey);
        String baseUrl = analyticsUrl;
        if (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        final String url = baseUrl + path;
        HttpRequest httpRequest = new HttpRequest(url, TimeUnit.SECONDS, timeoutSeconds);
        httpRequest.post(requestBody, new ResponseListener() {
            @Override
            public void onResponse(HttpResponse.ResponseHeader responseHeader,
                                   JSONObject responseBody) {
                // A non-success response is audited but not retried; only transport failures reach
                // onError and the retry.
                if (!responseHeader.successful) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Failed to send analytics\n");
                    sb.append(String.format("RequestBody,%s\n", requestBody.toString()));
                    sb.append(String.format("ResponseBody,%s\n", responseBody.toString()));
                    auditBuilder.responseBody = responseBody;
                    auditBuilder.error = new RuntimeException(sb.toString());
                    AuditLogSender.send(auditBuilder.build());
                }

                PushLogger.debug("Success to send to " + eventName +
                        " event, body=" + requestBody.toString());

            }

            @Override
            public void onError(final int statusCode, final Throwable ex) {
                PushLogger.errorWithThrowable("Failed to send " + eventName + " message at first time", ex);
                final String uri = path;
                // The retry reuses the same URL, body and current timeout.
                HttpRequest httpRequest = new HttpRequest(url, TimeUnit.SECONDS, timeoutSeconds);
                httpRequest.post(requestBody, new ResponseListener() {
                    // Any response to the retry, successful or not, ends the attempt with no log
                    // or audit.
                    @Override
                    public void onResponse(HttpResponse.ResponseHeader responseHeader,
                                           JSONObject responseBody) {
                        // ignore
                    }

                    @Override
                    public void onError(int statusCode, Throwable ex) {
                        PushLogger.errorWithThrowable("Failed to send " + eventName + " message at second time", ex);

                        // keep the event for a later resend
                        if (appContext != null) {
                            // The task keeps the base URL and the path separately, along with the
                            // serialized body; if no context has been seen or saving fails, the
                            // error goes to the audit log instead.
                            ResendTask task = new ResendTask(analyticsUrl, uri, appKey, eventName, requestBody.toString());
                            boolean saved =
                                    ResendStorage.InstanceHolder
                                            .getInstance()
                                            .saveTask(appContext, task);
                            if (saved) {
                                PushLogger.debug("Success to save " + eventName + " message, tasks=" + task.toString());
                                return;
                            }
                        }
                        auditBuilder.error = ex;
                        AuditLogSender.send(auditBuilder.build());
                    }
                });
            }
        });
    }


    // --- utility ---
    static boolean isInitialized(Context context) {
        // Initialization is judged only from stored preferences, so it holds across process
        // restarts once initialize has committed.
        boolean isSetAppKey = readPreference(context, appKeyKey) != null;
        boolean isSetUrl = getAnalyticsUrl(context) != null;
        return isSetAppKey && isSetUrl;
    }

    @Nullable
    private static String getAppKey(Context context) {
        return readPreference(context, appKeyKey);
    }

    @Nullable
    private static String getAnalyticsUrl(Context context) {
        String url = readPreference(context, urlKey);
        // A missing or empty URL is returned unchanged; any other URL is passed through
        // UrlUtils.toSecureUrl before use.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        return UrlUtils.toSecureUrl(url);
    }


    @Nullable
    private static String readPreference(Context context, String key) {
        // A key that was never written yields null, which isInitialized relies on.
        return context
                .getSharedPreferences(analyticsPrefName, Context.MODE_PRIVATE)
                .getString(key, null);
    }
}
