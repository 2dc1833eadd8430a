/*
 * Base class for a provider's user profile. It keeps the profile fields in a string-keyed map with
 * get and put access, has each subclass supply the user id, and renders the map as text or JSON.
 */
package com.pridalio.android.gamebase.base.auth;

import com.pridalio.android.gamebase.base.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public abstract class AuthProviderProfile {
    public final Map<String, Object> information;

    public AuthProviderProfile() {
        information = new HashMap<String, Object>();
    }
    /**
     * Keeps the given map itself rather than a copy, so later put calls also change the caller's
     * map. A null map leaves information null, which is the case the null checks below return null
     * for.
     */
    public AuthProviderProfile(Map<String, Object> data) {
        information = data;
    }

    public Object get(String key) {
        return information.get(key);
    }
    public void put(String key, Object value) {
        information.put(key,  value);
    }
    public void putAll(Map<String, Object> map) {
        information.putAll(map);
    }

    public abstract String getUserId();

    @Override
    public String toString() {
        if (information == null) {
            return null;
        } else {
            return information.toString();
        }
    }

    public String toJsonString() {
        if (information == null) {
            return null;
        }

        // A JSONException is swallowed, so null means either no map or a map that could not be
        // serialized.
        try {
            return JsonUtil.toJSONString(information);
        }
        catch (JSONException e) {
            // ignore
            return null;
        }
    }
}
