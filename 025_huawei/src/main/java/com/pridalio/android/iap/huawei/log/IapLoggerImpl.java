/*
 * Turns IAP client events into structured audit log entries. Each public overload funnels into one
 * private method. That method picks DEBUG when no exception is given and ERROR when one is, builds
 * a flat key-value map, and hands it to an AuditLogger under a fixed tag. The map is drawn from
 * the optional LogParams, the exception, the user id, the task and action, and the client's
 * settings. Each static helper turns one kind of object into its own map or JSON string, returning
 * an empty map or null for null input so the caller adds nothing for it. Because maps are merged
 * in order, later sources replace same-named keys from earlier ones.
 */
package com.pridalio.android.iap.huawei.log;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapReservation;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.huawei.HuaweiIapClient;
import com.pridalio.android.iap.huawei.billing.BillingException;
import com.pridalio.android.iap.huawei.billing.BillingResult;
import com.pridalio.android.iap.huawei.billing.Purchase;
import com.pridalio.android.iap.mobill.MobillException;
import com.pridalio.android.iap.mobill.MobillResult;
import com.pridalio.android.audit.AuditLogger;
import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.util.TextUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 디버그 및 에러 로그를 전송합니다.
 */
public final class IapLoggerImpl extends IapLogger {

    /**
     * Tag passed to AuditLogger for every entry sent from this class.
     */
    private static final String TAG = "toast-iap";

    /**
     * Receives every entry; set at construction and never replaced.
     */
    @NonNull
    private final AuditLogger logger;
    /**
     * Supplies the appKey, service zone, store code and billing API version attached to each
     * entry.
     */
    @NonNull
    private final HuaweiIapClient config;

    IapLoggerImpl(@NonNull HuaweiIapClient config) {
        // Uses the shared AuditLogger for the client's context. The second constructor lets a
        // logger be supplied directly.
        this(AuditLogger.getInstance(config.getContext()), config);
    }

    IapLoggerImpl(@NonNull AuditLogger logger, @NonNull HuaweiIapClient config) {
        this.logger = logger;
        this.config = config;
    }

    /**
     * 사용자의 동작(Action)에 대한 디버그 로그를 전송합니다.
     *
     * @param task 남기고자 하는 로그가 속하는 부분
     * @param action Iap Client 동작
     * @param message 전송할 메시지
     * @param userId 사용자ID
     */
    @Override
    public void log(@NonNull String task, @NonNull String action, @NonNull String message, @Nullable String userId) {
        // The cast selects the LogParams overload over the IapException one, since a bare null
        // would match both and not compile.
        log(task, action, message, userId, (LogParams)null);
    }

    /**
     * 기타 로그 정보가 있는 동작에 대한 디버그 로그를 전송합니다.
     *
     * @param task 남기고자 하는 로그가 속하는 부분
     * @param action Iap Client 동작
     * @param message 전송할 메시지
     * @param userId 사용자ID
     * @param params 기타 로그 정보
     */
    @Override
    public void log(@NonNull String task, @NonNull String action, @NonNull String message, @Nullable String userId, @Nullable LogParams params) {
        // No exception is passed, so the entry goes out at DEBUG and errorParams adds no keys.
        log(LogLevel.DEBUG, task, action, message, userId, null, params);
    }

    /**
     * 동작 중 에러가 발생한 경우의 에러 로그를 전송합니다.
     *
     * @param task 남기고자 하는 로그가 속하는 부분
     * @param action Iap Client 동작
     * @param message 전송할 메세지
     * @param userId 사용자 ID
     * @param exception 발생한 예외
     */
    @Override
    public void log(@NonNull String task, @NonNull String action, @NonNull String message, @Nullable String userId, @NonNull IapException exception) {
        // Null LogParams means logParams contributes an empty map.
        log(task, action, message, userId, exception, null);
    }

    /**
     * 기타 로그 정보가 있는 동작 중 에러가 발생한 경우의 에러 로그를 전송합니다.
     *
     * @param task 남기고자 하는 로그가 속하는 부분
     * @param action Iap Client 동작
     * @param message 전송할 메세지
     * @param userId 사용자 ID
     * @param exception 발생한 예외
     * @param params 기타 로그 정보
     */
    @Override
    public void log(@NonNull String task, @NonNull String action, @NonNull String message, @Nullable String userId, @NonNull IapException exception, @Nullable LogParams params) {
        // At ERROR level, errorParams fills in errorCode, errorMessage, the stack trace and the
        // source from this exception.
        log(LogLevel.ERROR, task, action, message, userId, exception, params);
    }

    private void log(@NonNull LogLevel logLevel, @NonNull String task, @NonNull String action, @NonNull String message, @Nullable String userId, @Nullable IapException exception, @Nullable LogParams params) {
        // Order matters because each putAll or put overwrites earlier keys of the same name. The
        // LogParams fields go in first, so none of them can replace the error, user, action, task
        // or client keys that follow.
        Map<String, Object> logParams = new HashMap<>(logParams(params));
        logParams.putAll(errorParams(exception));
        logParams.putAll(userParams(userId));
        logParams.put("action", action);
        logParams.put("task", task);
        logParams.putAll(configParams(config));
        logger.log(TAG, logLevel, message, logParams);
    }

    @NonNull
    static Map<String, Object> configParams(@NonNull HuaweiIapClient config) {
        Map<String, Object> configParams = new HashMap<>();
        configParams.put("appKey", config.getAppKey());
        // name() yields the enum constant's name, so the zone is logged as plain text.
        configParams.put("serviceZone", config.getServiceZone().name());
        configParams.put("storeCode", config.getStoreCode());
        configParams.put(Constants.BILLING_API_VERSION, config.getBillingApiVersion());
        return configParams;
    }

    @NonNull
    static Map<String, Object> userParams(@Nullable String userId) {
        Map<String, Object> userParams = new HashMap<>();
        // The key is always put, so entries with no user still carry a userID field, after passing
        // through TextUtil.emptyStringIfNull.
        userParams.put("userID", TextUtil.emptyStringIfNull(userId));
        return userParams;
    }

    @NonNull
    static Map<String, Object> errorParams(@Nullable IapException exception) {
        Map<String, Object> errorParams = new HashMap<>();
        // With no exception the map stays empty and the entry gets no error keys, which is the
        // DEBUG path.
        if (exception != null) {
            IapResult result = exception.getResult();
            errorParams.put("errorCode", result.getCode());
            errorParams.put("errorMessage", result.getMessage());
            errorParams.put("txtStackTrace", Log.getStackTraceString(exception));
            // Default source. It stays SDK when the result has no cause, or when the cause is
            // neither type below; in that case no detail keys are added.
            String errorSource = "SDK";
            Throwable cause = result.getCause();
            if (cause != null) {
                // A MobillException cause is tagged MOBILL and a BillingException cause HUAWEI.
                // Either way the cause's own result code and message go under the detail keys,
                // while errorCode keeps the outer IapResult code.
                if (cause instanceof MobillException) {
                    errorSource = "MOBILL";
                    MobillResult mobillResult = ((MobillException)cause).getResult();
                    errorParams.put("detailErrorCode", mobillResult.getCode());
                    errorParams.put("detailErrorMessage", TextUtil.emptyStringIfNull(mobillResult.getMessage()));
                } else if (cause instanceof BillingException) {
                    errorSource = "HUAWEI";
                    BillingResult billingResult = ((BillingException)cause).getResult();
                    errorParams.put("detailErrorCode", billingResult.getCode());
                    errorParams.put("detailErrorMessage", TextUtil.emptyStringIfNull(billingResult.getMessage()));
                }
            }
            errorParams.put("source", errorSource);
        }
        return errorParams;
    }

    @NonNull
    private static Map<String, Object> logParams(@Nullable LogParams params) {
        Map<String, Object> logParams = new HashMap<>();
        if (params != null) {
            // Objects merge in the order purchase, receipt, reservation, product, so for shared
            // keys the later one wins. For example, a purchase for productID A plus a product for
            // productID B leaves B. productType likewise follows product over reservation over
            // purchase, and the receipt's paymentID replaces the purchase's.
            logParams.putAll(purchaseParams(params.getPurchase()));
            logParams.putAll(receiptParams(params.getReceipt()));
            logParams.putAll(reservationParams(params.getReservation()));
            logParams.putAll(productParams(params.getProduct()));
            // An explicit productId is put after every object above, so it overrides their
            // productID; a null one leaves theirs in place.
            String productId = params.getProductId();
            if (productId != null) {
                logParams.put("productID", productId);
            }
            // Each list becomes one JSON string. A null list yields null and the key is left out,
            // while an empty list yields [].
            String products = productDetailsJson(params.getProductDetails());
            if (products != null) {
                logParams.put("products", products);
            }
            // The products list is logged under invalidProducts; the products key holds the
            // product details instead.
            String invalidProducts = productsJson(params.getProducts());
            if (invalidProducts != null) {
                logParams.put("invalidProducts", invalidProducts);
            }
            String txtPurchases = purchasesJson(params.getPurchases());
            if (txtPurchases != null) {
                logParams.put("txtPurchases", txtPurchases);
            }
        }
        return logParams;
    }

    @NonNull
    static Map<String, Object> productParams(@Nullable IapProduct product) {
        Map<String, Object> productParams = new HashMap<>();
        if (product != null) {
            productParams.put("productType", product.getProductType());
            productParams.put("productID", product.getProductId());
            productParams.put("productSeq", product.getProductSequence());
            productParams.put("productActivated", product.isActivated());
        }
        return productParams;
    }

    @NonNull
    static Map<String, Object> reservationParams(@Nullable IapReservation reservation) {
        Map<String, Object> reservationParams = new HashMap<>();
        if (reservation != null) {
            reservationParams.put("productType", reservation.getProductType());
            reservationParams.put("productID", reservation.getProductId());
            reservationParams.put("paymentSeq", reservation.getPaymentSeq());
            reservationParams.put("txtReservation", TextUtil.emptyStringIfNull(reservation.toJsonPrettyString()));
        }
        return reservationParams;
    }

    @NonNull
    static Map<String, Object> purchaseParams(@Nullable IapPurchase purchase) {
        Map<String, Object> purchaseParams = new HashMap<>();
        if (purchase != null) {
            purchaseParams.put("productType", purchase.getProductType());
            purchaseParams.put("productID", purchase.getProductId());
            purchaseParams.put("productSeq", purchase.getProductSeq());
            purchaseParams.put("paymentID", TextUtil.emptyStringIfNull(purchase.getPaymentId()));
            purchaseParams.put("paymentSeq", purchase.getPaymentSequence());
            purchaseParams.put("txtPurchase", TextUtil.emptyStringIfNull(purchase.toJsonPrettyString()));
        }
        return purchaseParams;
    }

    @NonNull
    static Map<String, Object> receiptParams(@Nullable Purchase receipt) {
        Map<String, Object> receiptParams = new HashMap<>();
        if (receipt != null) {
            receiptParams.put("productID", receipt.getProductId());
            receiptParams.put("paymentID", receipt.getOrderID());
            String receiptString;
            try {
                // purchaseData is parsed and re-serialised with two-space indentation. If it is
                // not a JSON object, the parser's error message is logged in its place rather than
                // failing the entry.
                receiptString = new JSONObject(receipt.getPurchaseData()).toString(2);
            } catch (JSONException e) {
                receiptString = e.getMessage();
            }
            receiptParams.put("txtReceipt", TextUtil.emptyStringIfNull(receiptString));
            String developerPayload = receipt.getDeveloperPayload();
            // Null or empty payloads are skipped, so developerPayload appears only when the
            // receipt carries one.
            if (!TextUtils.isEmpty(developerPayload)) {
                // Base64 로 인코딩된 JSON 이면 보기 좋게 풀고, 아니면 원본을 그대로 남깁니다.
                try {
                    // The variable changes only if decoding and parsing both succeed. A failure in
                    // either step leaves the payload as it was before this line. new String
                    // decodes the bytes with the platform default charset.
                    developerPayload = new JSONObject(new String(Base64.decode(developerPayload, Base64.NO_WRAP))).toString(2);
                } catch (IllegalArgumentException | JSONException e) {}
                receiptParams.put("developerPayload", developerPayload);
            }
        }
        return receiptParams;
    }

    @Nullable
    static String purchasesJson(@Nullable List<IapPurchase> purchases) {
        if (purchases != null) {
            try {
                JSONArray products = new JSONArray();
                for (IapPurchase purchase : purchases) {
                    // putOpt omits a key whose value is null. For example, a purchase without an
                    // originalPaymentId yields an object holding only productId and paymentId.
                    products.put(new JSONObject()
                            .putOpt("productId", purchase.getProductId())
                            .putOpt("paymentId", purchase.getPaymentId())
                            .putOpt("originalPaymentId", purchase.getOriginalPaymentId()));
                }
                return products.toString();
            } catch (JSONException e) {
                return e.getMessage();
            }
        }
        return null;
    }

    @Nullable
    static String productDetailsJson(@Nullable List<IapProductDetails> products) {
        if (products != null) {
            try {
                JSONArray array = new JSONArray();
                // IapProductDetails elements are read through their IapProduct type, so only
                // productType, productSeq and productId are logged for each one.
                for (IapProduct product : products) {
                    array.put(productJson(product));
                }
                return array.toString();
            } catch (JSONException e) {
                return e.getMessage();
            }
        }
        return null;
    }

    @Nullable
    static String productsJson(@Nullable List<IapProduct> products) {
        if (products != null) {
            try {
                JSONArray array = new JSONArray();
                for (IapProduct product : products) {
                    array.put(productJson(product));
                }
                return array.toString();
            } catch (JSONException e) {
                return e.getMessage();
            }
        }
        return null;
    }

    @NonNull
    private static JSONObject productJson(@NonNull IapProduct product) throws JSONException {
        return new JSONObject()
                .putOpt("productType", product.getProductType())
                .putOpt("productSeq", product.getProductSequence())
                .putOpt("productId", product.getProductId());
    }

}
