/*
 * Holds one identity provider's client id, secret and an additional JSON string, which is parsed
 * into a fresh map on every getAdditionalInfo call.
 */
package com.pridalio.android.gamebase.launching.data;

import android.text.TextUtils;

import com.pridalio.android.gamebase.base.JsonUtil;

import java.util.Map;

import org.json.JSONException;

public class LaunchingIdpInfo {
    String additional;
    String clientId;
    String clientSecret;

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public Map<String, Object> getAdditionalInfo() {
        // Null or empty text gives null, and malformed JSON also gives null after the stack trace
        // is printed.
        if ( TextUtils.isEmpty( additional ) ) return null;

        Map<String, Object> info = null;
        try {
            info = JsonUtil.toMap( additional );

        } catch ( JSONException e ) {
            e.printStackTrace();
        }
        return info;
    }
}
