package com.pridalio.android.iap.google.log;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapSubscriptionStatus;
import com.pridalio.android.iap.google.GoogleIapClient;
import com.pridalio.android.iap.google.GoogleIapUser;
import com.pridalio.android.iap.google.billing.BillingException;
import com.pridalio.android.iap.mobill.MobillException;
import com.pridalio.android.iap.mobill.MobillResult;
import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.audit.AuditLogger;
import com.pridalio.android.util.TextUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends the events of the Google store's tasks to the audit log ({@link AuditLogger}, type "toast-iap"), with the
 * client's settings, the user, the error and the task's {@link LogData}.
 */
public class GoogleLogger {

    private static final String TAG = "toast-iap";

    @NonNull
    private final AuditLogger logger;
    @NonNull
    private final GoogleIapClient client;

    GoogleLogger(@NonNull AuditLogger logger, @NonNull GoogleIapClient client) {
        this.logger = logger;
        this.client = client;
    }

    @NonNull
    public static GoogleLogger create(@NonNull GoogleIapClient client) {
        return new GoogleLogger(AuditLogger.getInstance(client.getContext()), client);
    }

    @NonNull
    public static GoogleLogger forClient(@NonNull GoogleIapClient client) {
        return create(client);
    }

    public void log(@NonNull String task, @NonNull String action, @NonNull String message,
                    @Nullable GoogleIapUser user) {
        send(LogLevel.DEBUG, task, action, message, user, null, null);
    }

    public void logWithData(@NonNull String task, @NonNull String action, @NonNull String message,
                            @Nullable GoogleIapUser user, @Nullable LogData data) {
        send(LogLevel.DEBUG, task, action, message, user, null, data);
    }

    public void logError(@NonNull String task, @NonNull String action, @NonNull String message,
                         @Nullable GoogleIapUser user, @NonNull IapException exception) {
        send(LogLevel.ERROR, task, action, message, user, exception, null);
    }

    public void logErrorEvent(@NonNull String task, @NonNull String action, @NonNull String message,
                              @Nullable GoogleIapUser user, @NonNull IapException exception) {
        logError(task, action, message, user, exception);
    }

    public void logErrorWithData(@NonNull String task, @NonNull String action, @NonNull String message,
                                 @Nullable GoogleIapUser user, @NonNull IapException exception,
                                 @Nullable LogData data) {
        send(LogLevel.ERROR, task, action, message, user, exception, data);
    }

    private void send(@NonNull LogLevel level, @NonNull String task, @NonNull String action, @NonNull String message,
                      @Nullable GoogleIapUser user, @Nullable IapException exception, @Nullable LogData data) {
        Map<String, Object> values = new HashMap<>();
        if (data != null) {
            putData(values, data);
        }
        if (exception != null) {
            putError(values, exception);
        }
        values.put("userID", user != null ? user.getUserId() : "");
        values.put("action", action);
        values.put("task", task);
        values.put("appKey", client.getAppKey());
        values.put("serviceZone", client.getServiceZone().name());
        values.put("storeCode", client.getStoreCode());
        values.put("billingApiVersion", client.getBillingApiVersion());
        logger.log(TAG, level, message, values);
    }

    private static void putError(@NonNull Map<String, Object> values, @NonNull IapException exception) {
        IapResult result = exception.getResult();
        values.put("errorCode", result.getCode());
        values.put("errorMessage", result.getMessage());
        values.put("txtStackTrace", Log.getStackTraceString(exception));
        String source = "SDK";
        Throwable cause = result.getCause();
        if (cause instanceof MobillException) {
            source = "MOBILL";
            MobillResult mobillResult = ((MobillException) cause).getResult();
            values.put("detailErrorCode", mobillResult.getCode());
            values.put("detailErrorMessage", TextUtil.emptyStringIfNull(mobillResult.getMessage()));
        } else if (cause instanceof BillingException) {
            source = "GOOGLE";
            values.put("detailErrorCode", ((BillingException) cause).getBillingResult().getResponseCode());
            values.put("detailErrorMessage",
                    TextUtil.emptyStringIfNull(((BillingException) cause).getBillingResult().getDebugMessage()));
        }
        values.put("source", source);
    }

    private static void putData(@NonNull Map<String, Object> values, @NonNull LogData data) {
        if (data.product != null) {
            values.put("productType", data.product.getProductType());
            values.put("productID", data.product.getProductId());
            values.put("productSeq", data.product.getProductSequence());
            values.put("productActivated", data.product.isActivated());
        }
        if (data.productId != null) {
            values.put("productID", data.productId);
        }
        if (data.reservation != null) {
            values.put("productType", data.reservation.getProductType());
            values.put("productID", data.reservation.getProductId());
            values.put("paymentSeq", data.reservation.getPaymentSeq());
            values.put("txtReservation", TextUtil.emptyStringIfNull(data.reservation.toJsonPrettyString()));
        }
        if (data.purchase != null) {
            values.put("productID", data.purchase.getSku());
            values.put("paymentID", data.purchase.getOrderId());
            values.put("txtReceipt", data.purchase.getOriginalJson());
        }
        if (data.iapPurchase != null) {
            values.put("productType", data.iapPurchase.getProductType());
            values.put("productID", data.iapPurchase.getProductId());
            values.put("paymentID", TextUtil.emptyStringIfNull(data.iapPurchase.getPaymentId()));
            values.put("paymentSeq", data.iapPurchase.getPaymentSequence());
            values.put("txtPurchase", TextUtil.emptyStringIfNull(data.iapPurchase.toJsonPrettyString()));
        }
        try {
            if (data.productDetails != null) {
                values.put("products", productsJson(data.productDetails));
            }
            if (data.invalidProducts != null) {
                values.put("invalidProducts", productsJson(data.invalidProducts));
            }
            if (data.purchases != null) {
                JSONArray array = new JSONArray();
                for (IapPurchase purchase : data.purchases) {
                    array.put(new JSONObject()
                            .putOpt("productId", purchase.getProductId())
                            .putOpt("paymentId", purchase.getPaymentId())
                            .putOpt("originalPaymentId", purchase.getOriginalPaymentId()));
                }
                values.put("txtPurchases", array.toString());
            }
            if (data.subscriptions != null) {
                JSONArray array = new JSONArray();
                for (IapSubscriptionStatus status : data.subscriptions) {
                    array.put(status.toJsonObject());
                }
                values.put("txtSubscriptions", array.toString());
            }
        } catch (JSONException e) {
            values.put("logDataError", e.getMessage());
        }
    }

    @NonNull
    private static String productsJson(@NonNull List<? extends IapProduct> products) throws JSONException {
        JSONArray array = new JSONArray();
        for (IapProduct product : products) {
            array.put(new JSONObject()
                    .putOpt("productType", product.getProductType())
                    .putOpt("productSeq", product.getProductSequence())
                    .putOpt("productId", product.getProductId()));
        }
        return array.toString();
    }
}
