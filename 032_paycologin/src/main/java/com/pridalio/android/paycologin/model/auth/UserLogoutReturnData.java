/*
 * Holds the login status from a logout response, filled either from a JSON object or from a Parcel
 * that carries just that one string.
 */
package com.pridalio.android.paycologin.model.auth;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class UserLogoutReturnData implements Parcelable {
    private String loginStatus = "";

    /**
     * This constructor leaves loginStatus as the empty string.
     */
    public UserLogoutReturnData() {}

    public UserLogoutReturnData(JSONObject jsonUserToken) {
        readFromJsonObject(jsonUserToken);
    }

    public UserLogoutReturnData(Parcel source) {
        readFromParcel(source);
    }

    /**
     * optString gives an empty string when the loginStatus key is absent; the object passed in is
     * dereferenced directly.
     */
    private void readFromJsonObject(JSONObject jsonUserToken) {
        loginStatus = jsonUserToken.optString("loginStatus");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The single field is written and read back at the same position; any field added later
        // must go into both methods in the same order.
        dest.writeString(loginStatus);
    }

    private void readFromParcel(Parcel source) {
        loginStatus = source.readString();
    }

    public static final Creator<UserLogoutReturnData> CREATOR = new Creator<UserLogoutReturnData>() {
        @Override
        public UserLogoutReturnData createFromParcel(Parcel source) {
            return new UserLogoutReturnData(source);
        }

        @Override
        public UserLogoutReturnData[] newArray(int size) {
            return new UserLogoutReturnData[size];
        }
    };

    public String getLoginStatus() {
        return loginStatus;
    }
}
