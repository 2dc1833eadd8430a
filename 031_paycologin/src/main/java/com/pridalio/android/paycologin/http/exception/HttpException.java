package com.pridalio.android.paycologin.http.exception;

/**
 * An HTTP answer other than 200. Not an IOException: callers keep IOException for a lost network.
 */
public class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }
}
