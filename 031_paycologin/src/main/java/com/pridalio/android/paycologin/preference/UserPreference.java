/*
 * Keeps the login user's access token, id, version and extra info in a private-mode preference
 * file, using typed getters and setters built on the base class's getString and put. One lazily
 * created instance serves every caller. Its constructor turns on the base class's encrypt setting
 * before any read or write. Each getter falls back to a default when nothing is stored.
 */
package com.pridalio.android.paycologin.preference;

import android.content.Context;

/**
 * Process-wide singleton holding the login user's stored values under the
 * "com.pridalio.android.paycologin" preference file.
 */
public class UserPreference extends BaseSharedPreference {

    public static final String PREFERENCE_KEY = "com.pridalio.android.paycologin";
    private static UserPreference userPreference = null;

    private static final String ACCESS_TOKEN = "access_token";
    private static final String ID = "id";
    private static final String VERSION = "version";
    private static final String EXTRA_INFO = "extra_info";

    /**
     * Synchronized so that two threads racing on the first call cannot each build an instance.
     */
    public static synchronized UserPreference get() {
        if (userPreference == null) {
            userPreference = new UserPreference();
        }
        return userPreference;
    }

    private UserPreference() {
        setEncrypt(true);
    }

    @Override
    public String getPrefName() {
        return PREFERENCE_KEY;
    }

    @Override
    public int getPrefMode() {
        return Context.MODE_PRIVATE;
    }

    public String getAccessToken() {
        return getString(ACCESS_TOKEN, "");
    }

    public void setAccessToken(String accessToken) {
        put(ACCESS_TOKEN, accessToken);
    }

    public String getId() {
        return getString(ID, "");
    }

    public void setId(String id) {
        put(ID, id);
    }

    /**
     * Falls back to a fixed version literal, not an empty string, when no version has been stored.
     */
    public String getVersion() {
        return getString(VERSION, "1.5.6");
    }

    public void setVersion(String version) {
        put(VERSION, version);
    }

    public String getExtraInfo() {
        return getString(EXTRA_INFO, "");
    }

    public void setExtraInfo(String extraInfo) {
        put(EXTRA_INFO, extraInfo);
    }

}
