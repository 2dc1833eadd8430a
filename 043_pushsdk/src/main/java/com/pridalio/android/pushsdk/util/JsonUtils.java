package com.pridalio.android.pushsdk.util;

import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the utility to remove exception handling for JSON Object.
 *
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    /**
     * Gets message id in the JSON string.
     * If message id is not present in the JSON string, this method returns an empty string instead of {@code null}.
     *
     * @param jsonString JSON string to get message id
     * @return message id extracted from the {@code jsonString}. if message id is not present in {@code jsonString},
     *         this method returns an empty string instead of {@code null}.
     */
    @NonNull
    public static String getMessageId(String jsonString) {
        // Yields "" both for unparseable JSON, which parses to an empty object, and for a missing
        // messageId.
        try {
            JSONObject jsonObject = parseJson(jsonString);
            return jsonObject.getString("messageId");
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Parses the given JSON string.
     *
     * @param jsonString JSON string to parse
     * @return JSONObject parsed successfully from {@code jsonString}. if {@code jsonString} is not JSON notation,
     *         this method returns an empty JSONObject instead of {@code null}.
     */
    @NonNull
    public static JSONObject parseJson(String jsonString) {
        try {
            // Malformed input gives an empty object, so callers never get null.
            return new JSONObject(jsonString);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

}
