package com.pridalio.android.gamebase.base;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Map 과 JSON 사이의 변환 유틸리티. 중첩된 Map / List 도 변환한다.
 */
public final class JsonUtil {

    private JsonUtil() {
    }

    public static String jsonStringFromMap(Map<String, Object> map) throws JSONException {
        return toJSONString(map);
    }

    public static Map<String, Object> jsonObjectToMap(JSONObject jsonObject) throws JSONException {
        return toMap(jsonObject);
    }

    /** null 이면 null 을 돌려준다. */
    public static String toJSONString(Map<String, ?> map) throws JSONException {
        JSONObject jsonObject = toJSONObject(map);
        return (jsonObject == null) ? null : jsonObject.toString();
    }

    /** null 이면 null 을 돌려준다. */
    public static JSONObject toJSONObject(Map<String, ?> map) throws JSONException {
        if (map == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            jsonObject.put(entry.getKey(), toJSONValue(entry.getValue()));
        }
        return jsonObject;
    }

    @SuppressWarnings("unchecked")
    private static Object toJSONValue(Object value) throws JSONException {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof Map) {
            return toJSONObject((Map<String, ?>) value);
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJSONValue(item));
            }
            return array;
        }
        return value;
    }

    public static Map<String, Object> toMap(String jsonString) throws JSONException {
        if (jsonString == null) {
            return null;
        }
        return toMap(new JSONObject(jsonString));
    }

    /** null 이면 null 을 돌려준다. */
    public static Map<String, Object> toMap(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJSONValue(jsonObject.get(key)));
        }
        return map;
    }

    private static Object fromJSONValue(Object value) throws JSONException {
        if (value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJSONValue(array.get(i)));
            }
            return list;
        }
        return value;
    }
}
