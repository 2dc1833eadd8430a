package com.pridalio.android.iap.exception;

import com.nhnent.mobill.api.exception.InAppExceptionType;

/**
 * Error of an InAppPurchase request: an InAppExceptionType code and a message.
 */
public class InAppPurchaseException extends Exception {
    private final int errorCode;

    public InAppPurchaseException(InAppExceptionType type) {
        this(type.getErrorCode(), type.getMessage());
    }

    public InAppPurchaseException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "InAppPurchaseException(" + errorCode + "): " + getMessage();
    }
}
