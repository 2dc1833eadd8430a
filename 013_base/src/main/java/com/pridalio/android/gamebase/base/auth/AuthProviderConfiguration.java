/*
 * Holds the settings passed to an auth provider's initialize: a required provider name and client
 * id, an optional client secret, and a free-form extras map keyed by the EXTRA_ constants. The
 * three core values are fixed at construction, while extras can be added or overwritten at any
 * time.
 */
package com.pridalio.android.gamebase.base.auth;

import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.Validate;

import java.util.HashMap;
import java.util.Map;

public class AuthProviderConfiguration {
    public static final String EXTRA_APP_NAME_KEY = "app_name";
    public static final String EXTRA_LANGUAGE_CODE_KEY = "language_code";
    public static final String EXTRA_ZONE_TYPE_KEY = "zone_type";
    public static final String EXTRA_DEBUG_MODE_KEY = "debug_mode";
    public static final String EXTRA_GUEST_UUID = "guest_uuid";
    public static final String EXTRA_SANDBOX = "sandbox";

    private final String mProviderName;
    private final String mClientId;
    private final String mClientSecret;
    private final Map<String, Object> mExtras = new HashMap<String, Object>();

    /**
     * clientSecret is not checked and may be null; the two required values go through
     * Validate.notNullOrEmpty before any field is set.
     */
    public AuthProviderConfiguration(String providerName, String clientId, @Nullable String clientSecret) {
        Validate.notNullOrEmpty(providerName, "providerName");
        Validate.notNullOrEmpty(clientId, "clientId");

        mProviderName = providerName;
        mClientId = clientId;
        mClientSecret = clientSecret;
    }

    public String getProviderName() {
        return mProviderName;
    }

    public String getClientId() {
        return mClientId;
    }

    public String getClientSecret() {
        return mClientSecret;
    }

    public void putExtra(String key, Object value) {
        mExtras.put(key, value);
    }

    public void putExtraAll(Map<String, Object> map) {
        mExtras.putAll(map);
    }

    /**
     * Returns null both for a missing key and for a key stored with a null value, so callers
     * cannot tell the two apart.
     */
    public Object getExtra(String key) {
        if (mExtras.containsKey(key)) {
            return mExtras.get(key);
        }
        return null;
    }
}
