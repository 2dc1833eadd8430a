/*
 * Signals a non-200 HTTP status, which HttpCallTask maps to error code 3.
 */
package com.pridalio.android.pushsdk.http;

public class HttpNotOkException extends Exception {

    public HttpNotOkException(String message) {
        super(message);
    }
}
