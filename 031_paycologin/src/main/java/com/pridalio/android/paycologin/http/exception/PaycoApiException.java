package com.pridalio.android.paycologin.http.exception;

/**
 * A PAYCO API answer whose result says it failed.
 */
public class PaycoApiException extends Exception {
    public PaycoApiException(String message) {
        super(message);
    }
}
