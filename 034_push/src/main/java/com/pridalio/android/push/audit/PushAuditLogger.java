/*
 * Static helpers that turn push-related failures and events into field maps and hand them to the
 * shared AuditLogger under the tag "toast-push". Every public method ends in log. The trace
 * variants pass through trace, which forwards only in debug mode, while the log variants always
 * forward. Shorter overloads pass null for push type, user ID and token, and the WithRequest and
 * WithOldToken helpers only add their extra values to the user fields before delegating.
 */
package com.pridalio.android.push.audit;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ToastSdk;
import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.audit.AuditLogger;

import java.util.HashMap;
import java.util.Map;

public final class PushAuditLogger {

    private static final String TAG = "toast-push";

    private PushAuditLogger() {}

    public static void traceError(@NonNull Context context,
            @NonNull String action, @NonNull String message, 
            @Nullable Map<String, Object> userFields,
            @Nullable Throwable throwable) {
        // Nulls here mean the pushType, token and userID keys are left out of the final field map.
        traceError(context, action, message, null, null, null, userFields, throwable);
    }

    public static void traceError(@NonNull Context context,
            @NonNull String action, @NonNull String message, 
            @Nullable String pushType, @Nullable String userId, @Nullable String token,
            @Nullable Map<String, Object> userFields,
            @Nullable Throwable throwable) {
        trace(context, LogLevel.ERROR, action, message, pushType, userId, token, userFields, throwable);
    }

    public static void logError(@NonNull Context context,
            @NonNull String action, @NonNull String message, 
            @Nullable Map<String, Object> userFields,
            @Nullable Throwable throwable) {
        logError(context, action, message, null, null, null, userFields, throwable);
    }

    public static void logError(@NonNull Context context,
            @NonNull String action, @NonNull String message, 
            @Nullable String pushType, @Nullable String userId, @Nullable String token,
            @Nullable Map<String, Object> userFields,
            @Nullable Throwable throwable) {
        // Unlike traceError, this skips the debug-mode check and always reaches the audit logger.
        PushAuditLogger.log(context, LogLevel.ERROR, action, message, pushType, userId, token,
                userFields, throwable);
    }

    public static void traceErrorWithRequest(@NonNull Context context,
            @NonNull String action, @NonNull String message, 
            @NonNull String requestUrl, @NonNull String requestBody,
            @Nullable String responseBody,
            @Nullable Throwable throwable) {
        traceErrorWithRequest(context, action, message, null, null, null,
                requestUrl, requestBody, responseBody, throwable);
    }

    public static void traceErrorWithRequest(@NonNull Context context,
            @NonNull String action, @NonNull String message, 
            @Nullable String pushType, @Nullable String userId, @Nullable String token,
            @NonNull String requestUrl, @NonNull String requestBody,
            @Nullable String responseBody,
            @Nullable Throwable throwable) {
        // The request URL and body are always recorded. The response body is added only when one
        // was received, such as when a connection failed before any reply.
        Map<String, Object> userFields = new HashMap<>();
        userFields.put("requestUrl", requestUrl);
        userFields.put("requestBody", requestBody);
        if (responseBody != null) {
            userFields.put("responseBody", responseBody);
        }
        traceError(context, action, message, pushType, userId, token,
                userFields, throwable);
    }

    public static void logErrorWithRequest(@NonNull Context context,
            @NonNull String action, @NonNull String message, 
            @Nullable String pushType, @Nullable String userId, @Nullable String token,
            @NonNull String requestUrl, @NonNull String requestBody,
            @Nullable String responseBody,
            @Nullable Throwable throwable) {
        // This builds the same field map as traceErrorWithRequest but goes through logError, so it
        // is written regardless of debug mode.
        Map<String, Object> userFields = new HashMap<>();
        userFields.put("requestUrl", requestUrl);
        userFields.put("requestBody", requestBody);
        if (responseBody != null) {
            userFields.put("responseBody", responseBody);
        }
        logError(context, action, message, pushType, userId, token,
                userFields, throwable);
    }

    public static void traceWithOldToken(@NonNull Context context,
            @NonNull String action, @NonNull String message, 
            @NonNull String pushType, @Nullable String userId, @Nullable String newToken,
            @NonNull String oldToken) {
        // The new token travels as the regular token field and the previous one as the "oldToken"
        // user field, so both appear in one INFO entry.
        Map<String, Object> userFields = new HashMap<>();
        userFields.put("oldToken", oldToken);
        PushAuditLogger.trace(context, LogLevel.INFO, action, message,
                pushType, userId, newToken, userFields, null);
    }

    public static void trace(@NonNull Context context, @NonNull LogLevel logLevel,
                             @NonNull String action, @NonNull String message,
                             @Nullable String pushType, @Nullable String userId, @Nullable String token,
                             @Nullable Map<String, Object> userFields,
                             @Nullable Throwable throwable) {
        // Outside debug mode every trace call, including traceError and traceWithOldToken, is
        // dropped silently.
        if (ToastSdk.isDebugMode()) {
            log(context, logLevel, action, message, pushType, userId, token, userFields, throwable);
        }
    }

    public static void log(@NonNull Context context, @NonNull LogLevel logLevel,
                           @NonNull String action, @NonNull String message,
                           @Nullable String pushType, @Nullable String userId, @Nullable String token,
                           @Nullable Map<String, Object> userFields,
                           @Nullable Throwable throwable) {
        Map<String, Object> fields = new HashMap<>();
        // An empty push type is skipped here, but the token check is only for null, so an empty
        // token string is still recorded.
        if (!TextUtils.isEmpty(pushType)) {
            fields.put("pushType", pushType);
        }
        if (token != null) {
            fields.put("token", token);
        }
        if (userFields != null) {
            fields.putAll(userFields);
        }
        if (throwable != null) {
            // Log.getStackTraceString can return an empty string, so the throwable's own toString
            // is used as a fallback.
            String throwString = Log.getStackTraceString(throwable);
            if (TextUtils.isEmpty(throwString)) {
                throwString = throwable.toString();
            }
            fields.put("throwable", throwString);
        }
        // "action" and "userID" are written after the first copy of the user fields, so they
        // override user fields that use the same keys.
        fields.put("action", action);
        if (userId != null) {
            fields.put("userID", userId);
        }
        // Copying the user fields again, last, means a user field whose key matches any built-in
        // key (action, userID, throwable, pushType, token) replaces that value.
        if (userFields != null) {
            fields.putAll(userFields);
        }
        // The whole map is passed to the shared AuditLogger instance for this context, along with
        // the level and message.
        AuditLogger.getInstance(context).log(TAG, logLevel, message, fields);
    }
}
