package com.pridalio.android.analytics.common.utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers: a trace map (nested maps, arrays, numbers, strings, nulls) as a JSON object, and
 * an indented copy of a JSON string for the debug log.
 */
public class JsonUtils {

    public static JSONObject mapToJson(Map<?, ?> data) {
        // JSONObject wraps nested maps and collections itself; null values become JSONObject.NULL.
        return new JSONObject(data);
    }

    public static String getPrettyJson(String json) {
        try {
            return new JSONObject(json).toString(4);
        } catch (JSONException e) {
            return json;
        }
    }
}
