/*
 * Turns a LogRequest into a JSON POST: each data map becomes one object in a JSON array body, sent
 * with a JSON content type and 5000 ms read and connect timeouts. Keys are trimmed and spaces
 * become underscores. A map value whose key starts with '_' is not written under that key; its
 * entries are instead merged into the parent object after all plain keys, and an entry is prefixed
 * with "reserved_" when its name is already taken.
 */
package com.pridalio.android.logger.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.http.HttpRequest;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LogHttpRequest implements HttpRequest {

    private static final int READ_TIMEOUT_MS = 5000;
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private final URL url;
    private final String body;

    LogHttpRequest(@NonNull final LogRequest request) throws JSONException {
        url = request.getUrl();
        // The body is serialized once here, so a JSONException surfaces when DefaultApiClient
        // constructs the request and becomes CODE_PARSE_ERROR.
        body = buildBody(request.getData());
    }

    private String buildBody(@NonNull final List<Map<String, Object>> dataList) throws JSONException {
        final JSONArray jsonArray = new JSONArray();
        for (Map<String, Object> data : dataList) {
            jsonArray.put(buildObject(data));
        }
        return jsonArray.toString();
    }

    private JSONObject buildObject(@NonNull final Map<String, Object> data) throws JSONException {
        final JSONObject jsonObject = new JSONObject();

        final List<Map<String, Object>> secureList = new ArrayList<>();
        for (String key : data.keySet()) {
            final Object value = data.get(key);
            // Requires a non-empty key so that charAt(0) cannot throw.
            if (value instanceof Map && key.length() > 0 && key.charAt(0) == '_') {
                //noinspection unchecked
                secureList.add((Map<String, Object>) value);
            } else {
                jsonObject.put(normalizeKey(key.trim()), value);
            }
        }

        // Secure entries are applied only after every plain key is in place, so a clash resolves
        // the same way whatever the map's iteration order. For example, {"name": "b", "_x":
        // {"name": "a"}} becomes {"name": "b", "reserved_name": "a"}.
        for (Map<String, Object> map : secureList) {
            for (String key : map.keySet()) {
                String k = normalizeKey(key.trim());
                // Only the unprefixed name is checked, so when a later secure map has the same
                // key, it overwrites an earlier "reserved_" entry.
                if (jsonObject.has(k)) {
                    k = "reserved_" + k;
                }
                jsonObject.put(k, map.get(key));
            }
        }
        return jsonObject;
    }

    private static String normalizeKey(@NonNull final String key) {
        return key.replace(' ', '_');
    }

    @NonNull
    @Override
    public URL getUrl() {
        return url;
    }

    @NonNull
    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public int getReadTimeout() {
        return READ_TIMEOUT_MS;
    }

    @Override
    public int getConnectTimeout() {
        return CONNECT_TIMEOUT_MS;
    }

    @Nullable
    @Override
    public Map<String, String> getHeaders() {
        final Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Content-Type", "application/json");
        return headerMap;
    }

    @Nullable
    @Override
    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        // Parses the body back into a JSONArray so that the log output is indented instead of one
        // long string.
        try {
            return new JSONObject().putOpt("url", url)
                    .putOpt("body", new JSONArray(body))
                    .toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.toString();
    }
}
