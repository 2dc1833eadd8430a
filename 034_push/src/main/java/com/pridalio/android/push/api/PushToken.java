/*
 * Pairs a push token with the push type it belongs to; the constructor sets both once, and
 * toString() renders them as indented JSON, falling back to Object's default text if building the
 * JSON fails.
 */
package com.pridalio.android.push.api;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class PushToken {

    private String token;
    private String pushType;

    public PushToken(@NonNull String token, @NonNull String pushType) {
        this.token = token;
        this.pushType = pushType;
    }

    @NonNull
    public String getToken() {
        return token;
    }

    @NonNull
    public String getPushType() {
        return pushType;
    }

    @Override
    @NonNull
    public String toString() {
        try {
            return new JSONObject()
                .put("token", token)
                .put("pushType", pushType)
                .toString(2);
        } catch (JSONException e) {
            return super.toString();
        }
    }
}
