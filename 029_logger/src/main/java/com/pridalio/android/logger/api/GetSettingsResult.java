package com.pridalio.android.logger.api;

import android.support.annotation.NonNull;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of getting settings
 *
 * {
 *     "status" : 200,
 *     "result" : {
 *         ... contents ...
 *     }
 * }
 */
public final class GetSettingsResult {
    private static final String STATUS_KEY = "status";
    private static final String RESULT_KEY = "result";

    private final JSONObject mJsonObject;

    /**
     * Parses when constructed, so malformed JSON fails here with a JSONException rather than on
     * first access.
     */
    GetSettingsResult(@NonNull final String jsonString) throws JSONException {
        mJsonObject = new JSONObject(jsonString);
    }

    /**
     * Checks whether or not request is successful
     *
     * @return `true` if request is successful. otherwise `false`
     * @throws JSONException
     */
    public boolean isSuccessful() throws JSONException {
        // Checks the "status" field inside the body, not the HTTP response code.
        return getStatus() == HttpURLConnection.HTTP_OK;
    }

    int getStatus() throws JSONException {
        return mJsonObject.getInt(STATUS_KEY);
    }

    public JSONObject getResult() throws JSONException {
        // Throws a JSONException if "result" is missing or is not an object.
        return mJsonObject.getJSONObject(RESULT_KEY);
    }
}
