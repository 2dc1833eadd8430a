package com.pridalio.android.pushsdk.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns values read from org.json into plain Java values.
 */
public final class JsonValues {

    private JsonValues() {
    }

    /**
     * JSONObject becomes a Map, JSONArray a List (both converted deeply) and JSONObject.NULL null.
     * Strings, booleans and numbers are returned as they are.
     *
     * @param value a value from JSONObject.opt or JSONArray.opt
     * @return the plain value
     */
    public static Object normalize(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, normalize(object.opt(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(normalize(array.opt(i)));
            }
            return list;
        }
        return value;
    }
}
