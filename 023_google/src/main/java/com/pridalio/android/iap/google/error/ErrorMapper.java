package com.pridalio.android.iap.google.error;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapResultMessages;
import com.pridalio.android.util.TextUtil;

/**
 * Maps Google Play Billing response codes to IAP result codes and messages. Play's codes -3 to 8 have the same
 * meaning as the IAP codes of the same value; any other code is an undefined error.
 */
public final class ErrorMapper {

    private ErrorMapper() {
    }

    public static int toIapCode(int responseCode) {
        if (responseCode >= IapResult.SERVICE_TIMEOUT && responseCode <= IapResult.PRODUCT_NOT_OWNED) {
            return responseCode;
        }
        return IapResult.UNDEFINED_ERROR;
    }

    /**
     * The billing library's debug message, or when it gives none, the IAP message of the code.
     */
    @NonNull
    public static String toIapMessage(int responseCode, @Nullable String debugMessage) {
        if (!TextUtil.isEmpty(debugMessage)) {
            return debugMessage;
        }
        switch (toIapCode(responseCode)) {
            case IapResult.SERVICE_TIMEOUT:
                return IapResultMessages.SERVICE_TIMEOUT;
            case IapResult.FEATURE_NOT_SUPPORTED:
                return IapResultMessages.FEATURE_NOT_SUPPORTED;
            case IapResult.SERVICE_DISCONNECTED:
                return IapResultMessages.SERVICE_DISCONNECTED;
            case IapResult.OK:
                return IapResultMessages.SUCCESS;
            case IapResult.USER_CANCELED:
                return IapResultMessages.USER_CANCELED;
            case IapResult.SERVICE_UNAVAILABLE:
                return IapResultMessages.SERVICE_UNAVAILABLE;
            case IapResult.BILLING_UNAVAILABLE:
                return IapResultMessages.BILLING_UNAVAILABLE;
            case IapResult.PRODUCT_UNAVAILABLE:
                return IapResultMessages.PRODUCT_UNAVAILABLE;
            case IapResult.DEVELOPER_ERROR:
                return IapResultMessages.DEVELOPER_ERROR;
            default:
                return "Google Play billing error(" + responseCode + ").";
        }
    }
}
