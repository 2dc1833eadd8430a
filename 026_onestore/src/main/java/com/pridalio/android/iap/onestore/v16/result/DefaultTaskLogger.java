package com.pridalio.android.iap.onestore.v16.result;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.skplanet.dodo.pdu.Response;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapReservation;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.mobill.MobillException;
import com.pridalio.android.iap.mobill.MobillResult;
import com.pridalio.android.iap.onestore.OneStoreClient;
import com.pridalio.android.iap.onestore.v16.billing.BillingException;
import com.pridalio.android.iap.onestore.v16.helper.IapHelper2;
import com.pridalio.android.iap.onestore.v16.helper.ResponseJsonConverter;
import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.audit.AuditLogger;
import com.pridalio.android.util.TextUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task logger that writes logs through the SDK logger.
 */
public final class DefaultTaskLogger extends TaskLogger {
    /**
     * Shared tag for all task log entries, whatever the task type.
     */
    private static final String TAG = "toast-iap";
    
    @NonNull
    private final AuditLogger logger;
    @NonNull
    private final OneStoreClient client;

    DefaultTaskLogger(@NonNull OneStoreClient client) {
        // Uses the SDK internal logger instance for the client's context.
        this(AuditLogger.getInstance(client.getContext()), client);
    }

    DefaultTaskLogger(@NonNull AuditLogger logger, @NonNull OneStoreClient client) {
        this.logger = logger;
        this.client = client;
    }

    @Override
    public void log(
        @NonNull String name, @NonNull String action, @NonNull String message, @Nullable String userId) {
        // Same as logTask with no detail, so only user, action, task and client keys are added.
        logTask(name, action, message, userId, (TaskDetail)null);
    }

    @Override
    public void logTask(
        @NonNull String name, @NonNull String action, @NonNull String message, @Nullable String userId, @Nullable TaskDetail taskDetail) {
        writeLog(LogLevel.DEBUG, name, action, message, userId, null, taskDetail);
    }

    @Override
    public void logError(
        @NonNull String name, @NonNull String action, @NonNull String message, @Nullable String userId, @NonNull IapException exception) {
        logErrorTask(name, action, message, userId, exception, null);
    }

    @Override
    public void logErrorTask(@NonNull String name, @NonNull String action, @NonNull String message,
                             @Nullable String userId, @NonNull IapException exception, @Nullable TaskDetail taskDetail) {
        writeLog(LogLevel.ERROR, name, action, message, userId, exception, taskDetail);
    }

    private void writeLog(
        @NonNull LogLevel level,
        @NonNull String name, @NonNull String action, @NonNull String message, @Nullable String userId,
        @Nullable IapException exception, @Nullable TaskDetail taskDetail
    ) {
        // Order matters: later puts overwrite keys set earlier. The exception argument's error
        // keys beat those from the detail's own exception, and the client keys go in last.
        Map<String, Object> param = new HashMap<>(taskDetailParams(taskDetail));
        // With no exception this adds nothing; debug entries carry no error keys.
        param.putAll(errorParams(exception));
        param.putAll(userParams(userId));
        param.put("action", action);
        param.put("task", name);
        param.putAll(clientParams(client));

        logger.log(TAG, level, message, param);
    }

    /**
     * Creates an object to represent {@link OneStoreClient} information as a key-value pair.
     * @param client {@link OneStoreClient} instance
     * @return client parameter entries
     */
    @NonNull
    static Map<String, Object> clientParams(@NonNull OneStoreClient client) {
        Map<String, Object> param = new HashMap<>();
        param.put("appKey", client.getAppKey());
        // The enum constant name is logged, not its display form.
        param.put("serviceZone", client.getServiceZone().name());
        param.put("storeCode", client.getStoreCode());
        param.put(ParamKeys.billingApiVersionKey, client.getStoreVersion());

        return param;
    }

    /**
     * Creates an object to represent user information as a key-value pair.
     * @param userId The current user ID
     * @return user parameter entries
     */
    @NonNull
    static Map<String, Object> userParams(@Nullable String userId) {
        Map<String, Object> param = new HashMap<>();
        // A null user ID is logged as an empty string, so the "userID" key is always present.
        param.put("userID", TextUtil.emptyStringIfNull(userId));
        return param;
    }

    /**
     * Creates an object to represent error information as a key-value pair.
     * @param exception The exception really thrown outside.
     * @return error parameter entries
     */
    @NonNull
    static Map<String, Object> errorParams(@Nullable IapException exception) {
        Map<String, Object> param = new HashMap<>();
        if (exception != null) {
            IapResult result = exception.getResult();
            // error code and message
            param.put("errorCode", result.getCode());
            param.put("errorMessage", result.getMessage());
            // stack-trace
            param.put("txtStackTrace", Log.getStackTraceString(exception));
            // set information which generated in detail.
            String source = "SDK";
            Throwable cause = result.getCause();
            if (cause != null) {
                if (cause instanceof MobillException) {
                    // mobill error code and message
                    MobillResult mobillResult = ((MobillException) cause).getResult();
                    param.put("detailErrorCode", mobillResult.getCode());
                    param.put("detailErrorMessage", TextUtil.emptyStringIfNull(mobillResult.getMessage()));
                    source = "MOBILL";
                } else if (cause instanceof BillingException) {
                    // onestore error code and message
                    Response.Result oneStoreResult = ((BillingException) cause).getResponse().result;
                    // A missing store result still logs both detail keys, as empty strings.
                    param.put("detailErrorCode", oneStoreResult == null ? "" : TextUtil.emptyStringIfNull(oneStoreResult.code));
                    param.put("detailErrorMessage", oneStoreResult == null ? "" : TextUtil.emptyStringIfNull(oneStoreResult.message));
                    source = "ONESTORE";
                }
            }
            param.put("source", source);
        }
        return param;
    }

    /**
     * Creates an object to represent task details {@link TaskDetail} as a key-value pair.
     * @param taskDetail The task details
     * @return task details parameter entries
     */
    @NonNull
    private static Map<String, Object> taskDetailParams(@Nullable TaskDetail taskDetail) {
        Map<String, Object> param = new HashMap<>();
        // Within the detail, later maps overwrite shared keys: product beats reservation beats
        // purchase for productType and productID.
        if (taskDetail != null) {
            // Purchase
            param.putAll(purchaseParams(taskDetail.getPurchase()));
            // Store receipt
            param.putAll(receiptParams(taskDetail.getPurchaseRecord()));
            // Exception
            param.putAll(errorParams(taskDetail.getException()));
            // Reservation
            param.putAll(reservationParams(taskDetail.getReservation()));
            // Product
            param.putAll(productParams(taskDetail.getProduct()));

            // productID
            String productID = taskDetail.getMessage();
            if (productID != null) {
                param.put("productID", productID);
            }
            // products
            String productDetailJsonText = productDetailsJson(taskDetail.getProductDetailsList());
            // A null list omits the key, while an empty list logs "[]".
            if (productDetailJsonText != null) {
                param.put("products", productDetailJsonText);
            }

            // invalidProducts
            String invalidProductsJsonText = invalidProductsJson(taskDetail.getProductList());
            if (invalidProductsJsonText != null) {
                param.put("invalidProducts", invalidProductsJsonText);
            }

            // txtPurchases
            String purchasesJsonText = purchasesJson(taskDetail.getPurchaseList());
            if (purchasesJsonText != null) {
                param.put("txtPurchases", purchasesJsonText);
            }

            // txtPurchaseHistory
            String productsJsonText = productsJson(taskDetail.getProductItems());
            // Stored under the history key because these items are unverified or unconsumed
            // history entries.
            if (productsJsonText != null) {
                param.put(ParamKeys.purchaseHistoryKey, productsJsonText);
            }
        }
        return param;
    }

    /**
     * Creates an object to represent {@link IapProduct} information as a key-value pair.
     * @param product An instance of {@link IapProduct}
     * @return product parameter entries
     */
    @NonNull
    static Map<String, Object> productParams(@Nullable IapProduct product) {
        Map<String, Object> param = new HashMap<>();
        if (product != null) {
            param.put("productType", product.getProductType());
            param.put("productID", product.getProductId());
            // Boolean and numeric values are put as they are; only the string fields are
            // null-guarded.
            param.put("productSeq", product.getProductSequence());
            param.put("productActivated", product.isActivated());
        }
        return param;
    }

    /**
     * Creates an object to represent {@link IapReservation} information as a key-value pair.
     * @param reservation An instance of {@link IapReservation}
     * @return product reservation parameter entries
     */
    @NonNull
    static Map<String, Object> reservationParams(@Nullable IapReservation reservation) {
        Map<String, Object> param = new HashMap<>();
        if (reservation != null) {
            param.put("productType", reservation.getProductType());
            param.put("productID", reservation.getProductId());
            param.put("paymentSeq", reservation.getPaymentSeq());
            param.put("txtReservation", TextUtil.emptyStringIfNull(reservation.toJsonPrettyString()));
        }
        return param;
    }

    /**
     * Creates an object to represent purchase information as a key-value pair.
     *
     * @param purchase An instance of {@link IapPurchase}
     * @return purchase parameter entries
     */
    @NonNull
    static Map<String, Object> purchaseParams(@Nullable IapPurchase purchase) {
        Map<String, Object> param = new HashMap<>();
        if (purchase != null) {
            param.put("productType", purchase.getProductType());
            param.put("productID", purchase.getProductId());
            param.put("productSeq", purchase.getProductSeq());
            param.put("paymentID", TextUtil.emptyStringIfNull(purchase.getPaymentId()));
            param.put("paymentSeq", purchase.getPaymentSequence());
            // Lets promotional purchases be told apart in logs without parsing txtPurchase.
            param.put("isPromotion", IapHelper2.isPromoPurchase(purchase));

            String purchaseText = TextUtil.emptyStringIfNull(purchase.toJsonPrettyString());
            param.put("txtPurchase", purchaseText);
        }
        return param;
    }

    /**
     * Creates an object to represent purchase information as a key-value pair.
     *
     * @param purchase {@link OneStoreClient.Purchase} instance
     * @return purchase parameter entries
     */
    @NonNull
    static Map<String, Object> receiptParams(@Nullable OneStoreClient.Purchase purchase) {
        Map<String, Object> param = new HashMap<>();
        if (purchase != null) {
            param.put("productID", purchase.getProductId());
            param.put("paymentID", purchase.getTransactionId());
            // purchaseData build
            String jsonText = null;
            try {
                JSONObject purchaseDataJson = purchase.getPurchaseData();
                if (purchaseDataJson != null) {
                    // Pretty-printed with an indent of 2 for readability in the log view.
                    jsonText = purchaseDataJson.toString(2);
                }
            } catch (Exception e) {
                jsonText = e.getMessage();
            }
            jsonText = TextUtil.emptyStringIfNull(jsonText);
            param.put("txtReceipt", jsonText);
        }
        return param;
    }

    /**
     * The purchase list is converted into a representation in array form as a JSON text separated by
     * commas.
     * <p>
     * If it is provided as a parameter of log:(purchase) as JSON, consider only the valid field values.
     * <ul>
     *     <li>productId</li>
     *     <li>paymentId</li>
     *     <li>originalPaymentId</li>
     * </ul>
     * @param purchases Purchase list
     * @return Converted JSON text
     */
    @Nullable
    static String purchasesJson(@Nullable List<IapPurchase> purchases) {
        if (purchases != null) {
            try {
                JSONArray jsonArray = new JSONArray();
                for (IapPurchase purchase : purchases) {
                    // putOpt skips null values, so a purchase without an original payment ID
                    // simply lacks that field.
                    JSONObject jsonPurchase = new JSONObject()
                            .putOpt("productId", purchase.getProductId())
                            .putOpt("paymentId", purchase.getPaymentId())
                            .putOpt("originalPaymentId", purchase.getOriginalPaymentId());
                    jsonArray.put(jsonPurchase);
                }
                return jsonArray.toString();
            } catch (JSONException jsonException) {
                // On a JSON error the error message stands in for the array text, so the key is
                // still written.
                return jsonException.getMessage();
            }
        } else {
            return null;
        }
    }

    @Nullable
    static String productDetailsJson(@Nullable List<IapProductDetails> productDetailsList) {
        if (productDetailsList != null) {
            try {
                JSONArray jsonArray = new JSONArray();
                // Details are logged through their IapProduct fields only: type, sequence and ID.
                for (IapProduct product : productDetailsList) {
                    JSONObject jsonProduct = productJson(product);
                    jsonArray.put(jsonProduct);
                }
                return jsonArray.toString();
            } catch (JSONException jsonException) {
                return jsonException.getMessage();
            }
        } else {
            return null;
        }
    }

    @Nullable
    static String invalidProductsJson(@Nullable List<IapProduct> products) {
        if (products != null) {
            try {
                JSONArray jsonArray = new JSONArray();
                for (IapProduct product : products) {
                    JSONObject jsonProduct = productJson(product);
                    jsonArray.put(jsonProduct);
                }
                return jsonArray.toString();
            } catch (JSONException jsonException) {
                return jsonException.getMessage();
            }
        } else {
            return null;
        }
    }

    @Nullable
    static String productsJson(@Nullable List<Response.Product> purchases) {
        if (purchases != null) {
            // Uses the structure of the API response.
            JSONArray jsonArray = ResponseJsonConverter.productsToJson(purchases);
            // A null conversion result omits the history key entirely.
            if (jsonArray != null) {
                return jsonArray.toString();
            }
        }

        return null;
    }

    /**
     * Converts to JSON from product information.
     * @param product The product information
     * @return converted JSON
     * @throws JSONException JSON parsing exception
     */
    @NonNull
    private static JSONObject productJson(@NonNull IapProduct product) throws JSONException {
        // putOpt drops null fields rather than writing JSON null.
        JSONObject jsonProduct = new JSONObject()
                .putOpt("productType", product.getProductType())
                .putOpt("productSeq", product.getProductSequence())
                .putOpt("productId", product.getProductId());
        return jsonProduct;
    }

}
