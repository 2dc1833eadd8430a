/*
 * String-keyed HashMap with typed getters that cast the stored object: a missing key gives null
 * from getString but a NullPointerException from getLong, getDouble and getBoolean, and a value of
 * another type throws ClassCastException.
 */
package com.pridalio.android.pushsdk;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class PropertyBag {
    Map<String, Object> values;

    PropertyBag() {
        this.values = new HashMap();
    }

    final String getString(String key) {
        return (String) get(key);
    }

    final long getLong(String key) {
        return ((Long) get(key)).longValue();
    }

    final double getDouble(String key) {
        return ((Double) get(key)).doubleValue();
    }

    final boolean getBoolean(String key) {
        return ((Boolean) get(key)).booleanValue();
    }

    private Object get(String key) {
        return this.values.get(key);
    }

    final boolean containsKey(String key) {
        return this.values.containsKey(key);
    }

    final void put(String key, Object value) {
        this.values.put(key, value);
    }

    /**
     * Takes the map's value whenever the map contains the key, even a null value; only otherwise
     * is the given default stored.
     */
    final void putIfAbsentFrom(Map<String, Object> map, String key, Object value) {
        put(key, map.containsKey(key) ? map.get(key) : value);
    }

    final JSONObject toJson(String... keys) {
        JSONObject result = new JSONObject();

        // Exactly the first 11 keys are written, so callers must pass at least 11; a null value
        // leaves its key out, and a JSONException skips just that key.
        for (int index = 0; index < 11; index++) {
            try {
                result.put(keys[index], get(keys[index]));
            } catch (JSONException e) {
            }
        }

        return result;
    }

    static PropertyBag fromJson(JSONObject json) {
        PropertyBag result = new PropertyBag();

        Iterator<String> keys = json.keys();

        while (keys.hasNext()) {
            String key = keys.next();

            result.put(key, json.opt(key));
        }

        return result;
    }
}
