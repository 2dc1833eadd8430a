/*
 * Carries a login failure as a numeric code, a technical error message and a user-facing display
 * message, and can be serialized. A new instance starts from the Errors.ERROR code and message
 * with an empty display message, and the constructors and static factories overwrite some of those
 * fields. The factories chain: newPaycoApiResponseFail passes a fixed display text to the
 * three-argument makePaycoLoginError, which builds through the two-argument one and then sets the
 * code.
 */
package com.pridalio.android.paycologin;

import android.support.annotation.NonNull;

import java.io.Serializable;

public class PaycoLoginError implements Serializable {
    private static final long serialVersionUID = 3768171958607476199L;

    /**
     * These defaults stay in place for any field a constructor or factory does not set.
     */
    private int errorCode = Errors.ERROR.getErrorCode();
    private String errorMessage = Errors.ERROR.getErrorMessage();
    private String displayMessage = "";

    public PaycoLoginError() {
    }

    public PaycoLoginError(Errors error) {
        this.errorCode = error.getErrorCode();
        this.errorMessage = error.getErrorMessage();
    }

    /**
     * Only the display message is set here, so the code and error message keep the Errors.ERROR
     * defaults.
     */
    public PaycoLoginError(String displayMessage) {
        this.displayMessage = displayMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getDisplayMessage() {
        return displayMessage;
    }

    public void setDisplayMessage(String message) {
        this.displayMessage = message;
    }

    @NonNull
    public static PaycoLoginError newPaycoApiResponseFail(int errCode, @NonNull String errMsg) {
        return makePaycoLoginError(errCode, errMsg, "This error occurred while communicating with the payco api server.");
    }

    @NonNull
    public static PaycoLoginError makePaycoLoginError(int errCode, @NonNull String errMsg, @NonNull String displayMsg) {
        PaycoLoginError paycoLoginError = makePaycoLoginError(errMsg, displayMsg);
        paycoLoginError.setErrorCode(errCode);
        return paycoLoginError;
    }

    @NonNull
    public static PaycoLoginError makePaycoLoginError(@NonNull String errMsg, @NonNull String displayMsg) {
        // Because this goes through the display-message constructor, the code stays at the
        // Errors.ERROR default unless the three-argument overload overwrites it afterwards.
        PaycoLoginError paycoLoginError = new PaycoLoginError(displayMsg);
        paycoLoginError.setErrorMessage(errMsg);
        return paycoLoginError;
    }
}
