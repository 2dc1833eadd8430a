/*
 * Holds a token response, made up of a user id, a display id, an access token, a lifetime and a
 * refresh token. It is parsed from JSON or carried through a Parcel as these five fields in a
 * fixed order.
 */
package com.pridalio.android.paycologin.model.auth;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class UserToken implements Parcelable {
    private String id = "";
    private String displayId = "";
    private String accessToken = "";
    private long expiresIn = 0;
    private String refreshToken = "";

    public UserToken(JSONObject jsonUserToken) {
        readFromJsonObject(jsonUserToken);
    }

    public UserToken(Parcel source) {
        readFromParcel(source);
    }

    /**
     * The string fields go through getString, so keys that are absent or hold JSON null end up
     * null rather than keeping their empty-string defaults.
     */
    private void readFromJsonObject(JSONObject jsonUserToken) {
        id = getString(jsonUserToken, "id");
        displayId = getString(jsonUserToken, "displayId");
        accessToken = getString(jsonUserToken, "access_token");
        // optLong falls back to 0 when expires_in is missing or cannot be read as a number.
        expiresIn = jsonUserToken.optLong("expires_in");
        refreshToken = getString(jsonUserToken, "refresh_token");
    }

    private static String getString(JSONObject jsonObject, String key) {
        // isNull is true for both a missing key and a JSON null, so either gives null; any other
        // value is turned into a string by optString, for example {"id":5} gives "5".
        return (jsonObject == null) ? null : (jsonObject.isNull(key)) ? null : jsonObject.optString(key);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel reads are positional, so this order (id, displayId, accessToken, expiresIn,
        // refreshToken) must match readFromParcel exactly.
        dest.writeString(id);
        dest.writeString(displayId);
        dest.writeString(accessToken);
        dest.writeLong(expiresIn);
        dest.writeString(refreshToken);
    }

    private void readFromParcel(Parcel source) {
        id = source.readString();
        displayId = source.readString();
        accessToken = source.readString();
        expiresIn = source.readLong();
        refreshToken = source.readString();
    }

    public static final Creator<UserToken> CREATOR = new Creator<UserToken>() {
        @Override
        public UserToken createFromParcel(Parcel source) {
            return new UserToken(source);
        }

        @Override
        public UserToken[] newArray(int size) {
            return new UserToken[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getDisplayId() {
        return displayId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
