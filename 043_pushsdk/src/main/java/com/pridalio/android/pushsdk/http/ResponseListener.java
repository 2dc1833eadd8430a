package com.pridalio.android.pushsdk.http;

import org.json.JSONObject;

/**
 * onResponse is called only for a 200 status with a JSON body. The server's own result still has
 * to be read from header.successful.
 */
public interface ResponseListener {


    /**
     * Callback method that an error has been occurred with the http request.
     * @param errorCode
     *            <code>1</code> used in case of other exceptions.<br/>
     *            <code>2</code> used in case of an I/O error.<br/>
     *            <code>3</code> used in case of a non-OK http status.<br/>
     *            <code>7</code> used in case of an invalid JSON response.
     * @param e Exception raised from http connection
     */
    void onError(int errorCode, Throwable e);


    /**
     * Callback method that a response has been received.
     * @param header is state of the response
     * @param body the data returned from http request
     */
    void onResponse(HttpResponse.ResponseHeader header, JSONObject body);
}
