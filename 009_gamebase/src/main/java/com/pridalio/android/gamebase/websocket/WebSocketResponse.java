/*
 * Parses a JSON text once, keeps its header fields (success flag, result code, message,
 * transaction id) and keeps the raw text, which toString returns unchanged.
 */
package com.pridalio.android.gamebase.websocket;

import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketResponse {
    private final String mResponseData;

    private final boolean mIsSuccess;
    private final int mResultCode;
    private final String mResultMessage;
    private final String mTransactionId;

    public WebSocketResponse(@NonNull String responseData) throws JSONException {
        // Malformed text, a missing header key or a value of the wrong type makes the constructor
        // throw JSONException, so no partly filled response is ever built.
        JSONObject responseJsonObject = new JSONObject(responseData);
        JSONObject header = responseJsonObject.getJSONObject("header");
        mIsSuccess = header.getBoolean("isSuccessful");
        mResultCode = header.getInt("resultCode");
        mResultMessage = header.getString("resultMessage");
        mTransactionId = header.getString("transactionId");

        mResponseData = responseData;
    }

    public String getResponseData() {
        return mResponseData;
    }

    public boolean isSuccess() {
        return mIsSuccess;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public String getResultMessage() {
        return mResultMessage;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    @Override
    public String toString() {
        return mResponseData;
    }
}
