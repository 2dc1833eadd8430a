package com.pridalio.android.iap.galaxy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.galaxy.client.GalaxyStoreException;
import com.pridalio.android.iap.mobill.MobillException;
import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.audit.AuditLogger;
import com.pridalio.android.util.TextUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the Galaxy tasks' debug and error entries to Log&Crash under the tag "toast-iap", each with
 * the action, user and the helper's settings.
 */
final class GalaxyLogger {
    private static final String TAG = "toast-iap";

    private GalaxyLogger() {
    }

    static void log(@NonNull GalaxyStoreHelper helper, @NonNull String action, @NonNull String message,
                    @Nullable String userId) {
        write(helper, LogLevel.DEBUG, action, message, userId, null, null);
    }

    static void log(@NonNull GalaxyStoreHelper helper, @NonNull String action, @NonNull String message,
                    @Nullable String userId, @NonNull IapResult result, @Nullable IapProduct product) {
        write(helper, LogLevel.ERROR, action, message, userId, result, product);
    }

    private static void write(@NonNull GalaxyStoreHelper helper, @NonNull LogLevel level, @NonNull String action,
                              @NonNull String message, @Nullable String userId,
                              @Nullable IapResult result, @Nullable IapProduct product) {
        Map<String, Object> fields = new HashMap<>();
        if (product != null) {
            fields.put("productType", product.getProductType());
            fields.put("productID", product.getProductId());
            fields.put("productSeq", product.getProductSequence());
        }
        if (result != null) {
            fields.put("errorCode", result.getCode());
            fields.put("errorMessage", result.getMessage());
            // "source" tells where the failure came from: the billing server, the Galaxy Store or the SDK.
            String source = "SDK";
            Throwable cause = result.getCause();
            if (cause instanceof MobillException) {
                fields.put("detailErrorCode", ((MobillException) cause).getResult().getCode());
                fields.put("detailErrorMessage", TextUtil.emptyStringIfNull(((MobillException) cause).getResult().getMessage()));
                source = "MOBILL";
            } else if (cause instanceof GalaxyStoreException) {
                fields.put("detailErrorCode", ((GalaxyStoreException) cause).getResult().getCode());
                fields.put("detailErrorMessage", ((GalaxyStoreException) cause).getResult().getDescription());
                source = "GALAXY";
            }
            fields.put("source", source);
        }
        fields.put("userID", TextUtil.emptyStringIfNull(userId));
        fields.put("action", action);
        fields.put("appKey", helper.getAppKey());
        fields.put("serviceZone", helper.getServiceZone().name());
        fields.put("storeCode", helper.getStoreCode());
        AuditLogger.getInstance(helper.getContext()).log(TAG, level, message, fields);
    }
}
