/*
 * Holds the readable messages for billing results and maps numeric result codes to them.
 * messageForCode covers the three BillingCode constants and the other codes listed in its switch,
 * and any code not listed, including BillingCode.CODE_UNKNOWN_ERROR, gets MSG_UNKNOWN. Constants
 * with no case, such as MSG_NO_RESULT, MSG_NO_DATA and MSG_DIALOG_CLOSED, are used directly by
 * callers. ProxyBillingActivity, for instance, pairs MSG_DIALOG_CLOSED with code 60000, which
 * messageForCode would instead map to MSG_USER_CANCELLED.
 */
package com.pridalio.android.iap.huawei.billing;

import androidx.annotation.NonNull;

class BillingMessages {

    static final String MSG_SUCCESS = "Success.";
    static final String MSG_DEVELOPER_ERROR = "Developer error.";
    static final String MSG_ERROR = "Error.";
    static final String MSG_CLIENT_NULL = "Iap client can't be null.";
    static final String MSG_NO_RESULT = "No result.";
    static final String MSG_NO_DATA = "No data.";
    /**
     * Sent by ProxyBillingActivity when it finishes without having broadcast any other result.
     */
    static final String MSG_DIALOG_CLOSED = "Billing dialog closed.";

    static final String MSG_COMMON_FAILURE = "Common error code upon a failure.";
    static final String MSG_DEFAULT_FAILURE = "Default error code, which is returned when no payment result is obtained from IAP.";
    static final String MSG_USER_CANCELLED = "The user cancels the payment.";
    static final String MSG_PARAMETER_ERROR = "Parameter error (including no parameter).";
    static final String MSG_SERVICE_NOT_ENABLED = "The IAP service is not enabled.";
    static final String MSG_INCORRECT_PRODUCT = "Incorrect product information.";
    static final String MSG_TOO_FREQUENT = "Too frequent API calls.";
    static final String MSG_NETWORK_ERROR = "Network connection exception.";
    static final String MSG_PRODUCT_TYPE_MISMATCH = "The found product type is inconsistent with that defined in the PMS.";
    static final String MSG_NOT_RELEASED_REGION = "The app to which the product belongs is not released in a specified location.";

    static final String MSG_NOT_SIGNED_IN = "The HUAWEI ID is not signed in.";
    static final String MSG_ALREADY_OWNED = "A user failed to purchase a product because the user already owns the product.";
    static final String MSG_NOT_OWNED = "A user failed to consume a product because the user does not own the product.";
    static final String MSG_ALREADY_CONSUMED = "The product has been consumed and cannot be consumed again.";
    static final String MSG_COUNTRY_UNSUPPORTED = "The country or region of the signed-in HUAWEI ID does not support IAP.";
    static final String MSG_RISK_CONTROL = "The user triggers risk control, and the transaction is rejected.";

    static final String MSG_INVALID_INPUT = "Incorrect input parameters.";
    static final String MSG_INTERNAL_ERROR = "An internal error occurred and cannot be rectified.";
    static final String MSG_API_UNAVAILABLE = "Failed to query the specified service API, because the API does not exist or the API instance failed to be created.";
    static final String MSG_INVALID_API_CLIENT = "Invalid ApiClient object.";
    static final String MSG_AIDL_TIMEOUT = "AIDL call timed out.";
    static final String MSG_REGION_UNAVAILABLE = "This service is unavailable in this region.";
    static final String MSG_AIDL_SESSION_INVALID = "HMS Core SDK internal error. The AIDL connection session is invalid.";
    static final String MSG_HMS_VERSION_INVALID = "HMS version config invalid.";

    static final String MSG_UNKNOWN = "Unknown.";

    @NonNull
    static String messageForCode(int code) {
        switch (code) {
            case BillingCode.CODE_SUCCESS:
                return MSG_SUCCESS;
            case BillingCode.CODE_DEVELOPER_ERROR:
                return MSG_DEVELOPER_ERROR;
            case BillingCode.CODE_ERROR:
                return MSG_ERROR;

            // These cases share one switch with BillingCode's constants, so a new case cannot
            // reuse 0, 5 or 6; Java rejects duplicate case labels at compile time.
            case -1:
                return MSG_COMMON_FAILURE;
            case 1:
                return MSG_DEFAULT_FAILURE;
            case 60000:
                return MSG_USER_CANCELLED;
            case 60001:
                return MSG_PARAMETER_ERROR;
            case 60002:
                return MSG_SERVICE_NOT_ENABLED;
            case 60003:
                return MSG_INCORRECT_PRODUCT;
            case 60004:
                return MSG_TOO_FREQUENT;
            case 60005:
                return MSG_NETWORK_ERROR;
            case 60006:
                return MSG_PRODUCT_TYPE_MISMATCH;
            case 60007:
                return MSG_NOT_RELEASED_REGION;

            case 60050:
                return MSG_NOT_SIGNED_IN;
            case 60051:
                return MSG_ALREADY_OWNED;
            case 60052:
                return MSG_NOT_OWNED;
            case 60053:
                return MSG_ALREADY_CONSUMED;
            case 60054:
                return MSG_COUNTRY_UNSUPPORTED;
            case 60056:
                return MSG_RISK_CONTROL;

            case 907135000:
                return MSG_INVALID_INPUT;
            case 907135001:
                return MSG_INTERNAL_ERROR;
            case 907135002:
                return MSG_API_UNAVAILABLE;
            case 907135003:
                return MSG_INVALID_API_CLIENT;
            case 907135004:
                return MSG_AIDL_TIMEOUT;
            case 907135005:
                return MSG_REGION_UNAVAILABLE;
            case 907135006:
                return MSG_AIDL_SESSION_INVALID;
            case 907135007:
                return MSG_HMS_VERSION_INVALID;

            default:
                return MSG_UNKNOWN;
        }
    }
}
