package com.pridalio.android.iap.amazon.log;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.amazon.AmazonIapClient;
import com.pridalio.android.iap.amazon.billing.BillingException;
import com.pridalio.android.iap.mobill.MobillException;
import com.pridalio.android.iap.mobill.MobillResult;
import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.audit.AuditLogger;
import com.pridalio.android.util.TextUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the Amazon tasks' debug and error entries to Log&Crash under the tag "toast-iap", each with
 * the task, action, user and the client's settings.
 */
public final class AmazonEventLogger {

    private static final String TAG = "toast-iap";

    @NonNull
    private final AuditLogger logger;
    @NonNull
    private final AmazonIapClient client;

    private AmazonEventLogger(@NonNull AuditLogger logger, @NonNull AmazonIapClient client) {
        this.logger = logger;
        this.client = client;
    }

    @NonNull
    public static AmazonEventLogger create(@NonNull AmazonIapClient client) {
        return new AmazonEventLogger(AuditLogger.getInstance(client.getContext()), client);
    }

    public void logInfo(@NonNull String task, @NonNull String action, @NonNull String message, @Nullable String userId) {
        log(LogLevel.DEBUG, task, action, message, userId, null, null);
    }

    public void logInfo(@NonNull String task, @NonNull String action, @NonNull String message, @Nullable String userId,
                        @Nullable AmazonLogEvent event) {
        log(LogLevel.DEBUG, task, action, message, userId, null, event);
    }

    public void logError(@NonNull String task, @NonNull String action, @NonNull String message, @Nullable String userId,
                         @NonNull IapException exception) {
        log(LogLevel.ERROR, task, action, message, userId, exception, null);
    }

    public void logError(@NonNull String task, @NonNull String action, @NonNull String message, @Nullable String userId,
                         @NonNull IapException exception, @Nullable AmazonLogEvent event) {
        log(LogLevel.ERROR, task, action, message, userId, exception, event);
    }

    /**
     * Later puts win: the error, user, action, task and client fields override an event field of the
     * same name.
     */
    private void log(@NonNull LogLevel level, @NonNull String task, @NonNull String action, @NonNull String message,
                     @Nullable String userId, @Nullable IapException exception, @Nullable AmazonLogEvent event) {
        Map<String, Object> fields = new HashMap<>();
        if (event != null) {
            fields.putAll(event.getFields());
        }
        if (exception != null) {
            fields.putAll(errorFields(exception));
        }
        fields.put("userID", TextUtil.emptyStringIfNull(userId));
        fields.put("action", action);
        fields.put("task", task);
        fields.put("appKey", client.getAppKey());
        fields.put("serviceZone", client.getServiceZone().name());
        fields.put("storeCode", client.getStoreCode());
        fields.put("billingApiVersion", client.getBillingApiVersion());
        logger.log(TAG, level, message, fields);
    }

    /**
     * "source" is MOBILL or AMAZON by the cause of the result, else SDK; the detail code and message
     * come from that cause.
     */
    @NonNull
    private static Map<String, Object> errorFields(@NonNull IapException exception) {
        Map<String, Object> fields = new HashMap<>();
        IapResult result = exception.getResult();
        fields.put("errorCode", result.getCode());
        fields.put("errorMessage", result.getMessage());
        fields.put("txtStackTrace", Log.getStackTraceString(exception));
        String source = "SDK";
        Throwable cause = result.getCause();
        if (cause instanceof MobillException) {
            MobillResult mobillResult = ((MobillException) cause).getResult();
            fields.put("detailErrorCode", mobillResult.getCode());
            fields.put("detailErrorMessage", TextUtil.emptyStringIfNull(mobillResult.getMessage()));
            source = "MOBILL";
        } else if (cause instanceof BillingException) {
            fields.put("detailErrorCode", ((BillingException) cause).getBillingRequestStatus().getCode());
            fields.put("detailErrorMessage", TextUtil.emptyStringIfNull(((BillingException) cause).getBillingRequestStatus().getMessage()));
            source = "AMAZON";
        }
        fields.put("source", source);
        return fields;
    }
}
