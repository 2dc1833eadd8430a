package com.pridalio.android.paycologin.preference;

import android.content.Context;

public class UserPreference extends BaseSharedPreference {

    /**
     * This is the name of the preference file. Changing it leaves values stored under the old name
     * unreachable.
     */
    public static final String PREFERENCE_KEY = "com.pridalio.android.paycologin";

    //
    // static fields
    //
    private static UserPreference userPreference = null;

    private static final String ACCESS_TOKEN = "access_token";
    private static final String ID = "id";
    private static final String VERSION = "version";
    private static final String EXTRA_INFO = "extra_info";

    //
    // Constructor
    //
    private UserPreference() {
        super();

        setEncrypt(true);
    }

    //
    // Singleton accessor & Override Methods
    //
    public static synchronized UserPreference get() {
        if(userPreference == null) {
            userPreference = new UserPreference();
        }

        return userPreference;
    }

    @Override
    public String getPrefName() {
        return PREFERENCE_KEY;
    }

    @Override
    public int getPrefMode() {
        return Context.MODE_PRIVATE;
    }

    //
    // public methods
    //
    /**
     * accessToken 리턴
     *
     * @return access token
     */
    public String getAccessToken() {
        // Returns "" when no token has been stored.
        return getString(ACCESS_TOKEN, "");
    }

    /**
     * access토큰 저장
     *
     * @param param access token         */
    public void setAccessToken(final String param) {
        put(ACCESS_TOKEN, param);
    }

    /**
     * id 리턴
     *
     * @return id
     */
    public String getId() {
        return getString(ID, "");
    }

    /**
     * id값 저장
     *
     * @param param id
     */
    public void setId(final String param) {
        put(ID, param);
    }

    public String getVersion() {
        // When nothing is stored, this reports "1.5.17", the same SDK version AppInfoUtils puts in
        // the API user agent.
        String version = getString(VERSION, "1.5.17");
        return version;
    }

    public void setVersion(final String version) {
        put(VERSION, version);
    }

    /**
     * extra project 정보 리턴
     *
     * @return extra project 정보
     */
    public String getExtraInfo() {
        return getString(EXTRA_INFO, "");
    }

    /**
     * extra project 정보 저장
     *
     * @param param extra project 정보
     */
    public void setExtraInfo(final String param) {
        put(EXTRA_INFO, param);
    }
}
