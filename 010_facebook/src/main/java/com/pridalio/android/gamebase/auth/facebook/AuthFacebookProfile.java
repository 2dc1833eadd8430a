package com.pridalio.android.gamebase.auth.facebook;

import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook 계정의 정보: Graph "me" 응답의 필드(id, name, email, gender, birthday)를 그대로 담는다.
 */
public class AuthFacebookProfile extends AuthProviderProfile {
    public static final String ID = "id";

    public AuthFacebookProfile(JSONObject me) throws JSONException {
        super(JsonUtil.toMap(me));
    }

    @Override
    public String getUserId() {
        return (String) get(ID);
    }
}
