package com.nhnent.mobill.api.exception;

import com.pridalio.android.iap.IapResult;

/**
 * Error types of InAppPurchaseException. Codes that the IAP core reports keep the core's value
 * (IapResult); the others are this API's own.
 */
public enum InAppExceptionType {
    USER_CANCEL(IapResult.USER_CANCELED, "The user canceled the purchase."),
    INAPP_SERVICE_UNAVAILABLE(IapResult.SERVICE_UNAVAILABLE, "The store service is unavailable."),
    INAPP_BILLING_UNAVAILABLE(IapResult.BILLING_UNAVAILABLE, "Billing is unavailable."),
    INAPP_ITEM_UNAVAILABLE(IapResult.PRODUCT_UNAVAILABLE, "The item is not available for purchase."),
    INAPP_DEVELOPER_ERROR(IapResult.DEVELOPER_ERROR, "Invalid arguments were given to the API."),
    INAPP_ERROR(IapResult.ERROR, "Fatal error during the API action."),
    INAPP_ITEM_ALREADY_OWNED(IapResult.PRODUCT_ALREADY_OWNED, "The item is already owned."),
    INAPP_USER_ID_NOT_REGISTERED(IapResult.USER_ID_NOT_REGISTERED, "No user id is registered."),
    INAPP_INACTIVATED_APP(IapResult.INACTIVATED_APP, "The app is not activated."),
    INAPP_NETWORK_ERROR(IapResult.NETWORK_NOT_CONNECTED, "The network is not connected."),
    INAPP_VERIFY_FAILED(IapResult.VERIFY_PURCHASE_FAILED, "The purchase could not be verified."),
    INAPP_ONGATE_CASH_INSUFFICIENT_ERROR(5003, "Ongate cash is insufficient."),
    INAPP_MARKET_NOT_SUPPORTED(5004, "The market is not supported."),
    INAPP_NOT_INITIALIZED(5005, "The app id or the market id is not registered."),
    INAPP_PURCHASE_IN_PROGRESS(5006, "Another purchase is in progress."),
    UNKNOWN_ERROR(IapResult.UNDEFINED_ERROR, "Unknown error.");

    private final int errorCode;
    private final String message;

    InAppExceptionType(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The type for an error code; UNKNOWN_ERROR when none has it.
     */
    public static InAppExceptionType valueOf(int errorCode) {
        for (InAppExceptionType type : values()) {
            if (type.errorCode == errorCode) {
                return type;
            }
        }
        return UNKNOWN_ERROR;
    }
}
