/*
 * Formats HTTP errors and JSON values into readable log text.
 */
package com.pridalio.android.push.util;

import androidx.annotation.Nullable;

import com.pridalio.android.http.HttpResponse;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ToStringUtils {

    private ToStringUtils() {
    }

    /**
     * Produces "(code) message" with the body on the next line, and writes (empty) when the body
     * is null.
     */
    public static String httpErrorMessage(HttpResponse response) {
        String responseBody = response.getBody();
        if (responseBody == null) {
            responseBody = "(empty)";
        }
        return String.format(Locale.getDefault(),
            "(%d) %s\n%s",
            response.getCode(),
            response.getMessage(),
            responseBody);
    }

    /**
     * A null object prints as null, and if indenting fails the compact form is used instead.
     */
    public static String toString(@Nullable JSONObject jsonObject) {
        try {
            if (jsonObject == null) {
                return JSONObject.NULL.toString();
            }
            return jsonObject.toString(2);
        } catch (JSONException e) {
            return jsonObject.toString();
        }
    }

    /**
     * Returns a JSONObject when the text parses as a JSON object, so it can be nested as
     * structure; otherwise it returns the plain string, or null as text for null input.
     */
    public static Object nestedToString(@Nullable Object src) {
        if (src == null) {
            return JSONObject.NULL.toString();
        }
        try {
            return new JSONObject(src.toString());
        } catch (JSONException e) {
            return src.toString();
        }
    }
}
