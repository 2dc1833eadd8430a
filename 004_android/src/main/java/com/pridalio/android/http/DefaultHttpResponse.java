/*
 * Holds the status code, status message and body of an HTTP reply, filled in by chained setters
 * that each return this same object, and counts the reply as successful only for status 200.
 */
package com.pridalio.android.http;

import java.net.HttpURLConnection;

public class DefaultHttpResponse implements HttpResponse {

    private int mCode;
    private String mMessage;
    private String mBody;

    public HttpResponse setCode(int code) {
        mCode = code;
        return this;
    }

    public HttpResponse setMessage(String message) {
        mMessage = message;
        return this;
    }

    public HttpResponse setBody(String body) {
        mBody = body;
        return this;
    }

    /**
     * Only exactly 200 passes; other 2xx codes such as 201 or 204 make this return false.
     */
    public boolean isSuccessful() {
        return mCode == HttpURLConnection.HTTP_OK;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getBody() {
        return mBody;
    }

    @Override
    public String toString() {
        // Builds a multi-line, brace-wrapped dump of all three fields for logging.
        return "{\n"
                + "\tcode=" + mCode + "\n"
                + "\tmessage=" + mMessage + "\n"
                + "\tbody=" + mBody + "\n"
                + "}\n";
    }

}
