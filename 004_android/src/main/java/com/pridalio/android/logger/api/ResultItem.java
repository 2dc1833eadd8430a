/*
 * Holds a code, a message and optional extras for one result. Code 0 means success and every other
 * value means failure. Codes 1, 2 and 9 are assigned on the client for IO, HTTP-status and JSON
 * parse failures, while items parsed from a server reply carry whatever code the server sent.
 */
package com.pridalio.android.logger.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultItem {

    public static final int CODE_SUCCESS = 0;

    public static final int CODE_IO_ERROR = 1;
    public static final int CODE_SERVER_ERROR = 2;
    public static final int CODE_PARSE_ERROR = 9;

    private final int code;
    private final String message;
    private final Map<String, Object> extras;

    ResultItem(final int code, @Nullable final String message) {
        this(code, message, null);
    }

    ResultItem(final int code, @Nullable final String message,
               @Nullable final Map<String, Object> extras) {
        this.code = code;
        this.message = message;
        this.extras = extras;
    }

    public boolean isSuccess() {
        return (code == CODE_SUCCESS);
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    /**
     * Returns null when there are no extras, the key is absent, or the value is not a String. For
     * example, a numeric transactionID of 42 yields null, so LogUploader skips that item.
     */
    public String getExtraString(@NonNull final String key) {
        if (extras == null) {
            return null;
        }
        final Object value = extras.get(key);
        return (value instanceof String ? (String) value : null);
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("code", code)
                    .putOpt("message", message)
                    .putOpt("extras", extras != null ? new JSONObject(extras) : null)
                    .toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.toString();
    }
}
