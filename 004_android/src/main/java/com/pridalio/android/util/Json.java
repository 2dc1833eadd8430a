package com.pridalio.android.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts between JSON and Java values: maps, collections and arrays become JSON objects and
 * arrays ({@link #toString()}), and JSON objects and arrays become maps and lists ({@link #toMap()}).
 */
public class Json {

    @Nullable
    private final Object value;

    public Json(@Nullable Object value) {
        this.value = value;
    }

    /**
     * The value as a map: a JSONObject (or its text) is converted, nested values too.
     */
    @NonNull
    public Map<String, Object> toMap() throws JSONException {
        Object json = toJson(value);
        if (json instanceof String) {
            json = new JSONObject((String) json);
        }
        if (!(json instanceof JSONObject)) {
            throw new JSONException("Not a JSON object: " + value);
        }
        //noinspection unchecked
        return (Map<String, Object>) fromJson(json);
    }

    /**
     * The value as a JSONArray: a collection or array is converted, a JSON array text is parsed.
     */
    @NonNull
    public JSONArray toJsonArray() throws JSONException {
        Object json = toJson(value);
        if (json instanceof String) {
            json = new JSONArray((String) json);
        }
        if (!(json instanceof JSONArray)) {
            throw new JSONException("Not a JSON array: " + value);
        }
        return (JSONArray) json;
    }

    @NonNull
    @Override
    public String toString() {
        Object json = toJson(value);
        return json == null || json == JSONObject.NULL ? "null" : json.toString();
    }

    @Nullable
    private static Object toJson(@Nullable Object o) {
        if (o == null) {
            return JSONObject.NULL;
        }
        if (o instanceof JSONObject || o instanceof JSONArray) {
            return o;
        }
        if (o instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) o).entrySet()) {
                try {
                    object.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
                } catch (JSONException ignored) {
                    // NaN or infinite numbers are left out.
                }
            }
            return object;
        }
        if (o instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) o) {
                array.put(toJson(item));
            }
            return array;
        }
        if (o.getClass().isArray()) {
            JSONArray array = new JSONArray();
            int length = java.lang.reflect.Array.getLength(o);
            for (int i = 0; i < length; i++) {
                array.put(toJson(java.lang.reflect.Array.get(o, i)));
            }
            return array;
        }
        return JSONObject.wrap(o);
    }

    @Nullable
    private static Object fromJson(@Nullable Object json) throws JSONException {
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new LinkedHashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        return json;
    }
}
