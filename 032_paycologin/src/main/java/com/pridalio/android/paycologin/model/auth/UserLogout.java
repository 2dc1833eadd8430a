/*
 * Holds a logout response parsed from JSON: a return code, a message and a nested return-data
 * object. It can also be carried through a Parcel, which writes and reads the three fields in one
 * fixed order. Success is judged from the return code alone.
 */
package com.pridalio.android.paycologin.model.auth;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class UserLogout implements Parcelable {
    private String returnCode = "";
    private String returnMsg = "";
    private UserLogoutReturnData userLogoutReturnData;

    public UserLogout(JSONObject jsonUserToken) {
        readFromJsonObject(jsonUserToken);
    }

    public UserLogout(Parcel source) {
        readFromParcel(source);
    }

    /**
     * optString gives an empty string for a missing rtn_cd or rtn_msg, so after a JSON parse
     * neither string is null; the nested object is built from whatever optJSONObject finds under
     * rtn_data.
     */
    private void readFromJsonObject(JSONObject jsonUserToken) {
        returnCode = jsonUserToken.optString("rtn_cd");
        returnMsg = jsonUserToken.optString("rtn_msg");
        userLogoutReturnData = new UserLogoutReturnData(jsonUserToken.optJSONObject("rtn_data"));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel reads are positional, so this order of code, message and nested data must match
        // readFromParcel exactly.
        dest.writeString(returnCode);
        dest.writeString(returnMsg);
        dest.writeParcelable(userLogoutReturnData, 0);
    }

    private void readFromParcel(Parcel source) {
        returnCode = source.readString();
        returnMsg = source.readString();
        // The class loader lets the Parcel rebuild the nested object through its CREATOR.
        userLogoutReturnData = source.readParcelable(UserLogoutReturnData.class.getClassLoader());
    }

    public static final Creator<UserLogout> CREATOR = new Creator<UserLogout>() {
        @Override
        public UserLogout createFromParcel(Parcel source) {
            return new UserLogout(source);
        }

        @Override
        public UserLogout[] newArray(int size) {
            return new UserLogout[size];
        }
    };

    public String getReturnCode() {
        return returnCode;
    }

    public String getReturnMsg() {
        return returnMsg;
    }

    public UserLogoutReturnData getUserLogoutReturnData() {
        return userLogoutReturnData;
    }

    public boolean isSuccess() {
        // Only the exact string "0" counts as success; an empty code from a missing rtn_cd counts
        // as failure.
        if (getReturnCode().equals("0")) {
            return true;
        }
        return false;
    }
}
