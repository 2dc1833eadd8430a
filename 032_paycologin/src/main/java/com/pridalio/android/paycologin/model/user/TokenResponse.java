/*
 * Wraps a server reply that holds a return code, a message and a nested Token, built from JSON or
 * restored from a Parcel. isSuccess looks only at the code.
 */
package com.pridalio.android.paycologin.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class TokenResponse implements Parcelable {

    private String returnCode = "";
    private String returnMessage = "";
    private Token token;

    public TokenResponse(JSONObject jObj) {
        readFromJsonObject(jObj);
    }

    public TokenResponse(Parcel in) {
        readFromParcel(in);
    }

    /**
     * optString yields an empty string for a missing code or message, which makes isSuccess false.
     * A missing token object passes null to the Token constructor.
     */
    private void readFromJsonObject(JSONObject jObj) {
        returnCode = jObj.optString("returnCode");
        returnMessage = jObj.optString("returnMessage");
        token = new Token(jObj.optJSONObject("token"));
    }

    public String getReturnCode() {
        return returnCode;
    }

    public String getReturnMessage() {
        return returnMessage;
    }

    public Token getToken() {
        return token;
    }

    /**
     * Success means the return code equals exactly the string 0, so a code such as 00, or an empty
     * code, counts as failure.
     */
    public boolean isSuccess() {
        boolean success = false;
        if (getReturnCode().equals("0")) {
            success = true;
        }
        return success;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.returnCode);
        dest.writeString(this.returnMessage);
        // The token is written as a nested Parcelable, which records its class name so that
        // readParcelable can rebuild it through Token.CREATOR.
        dest.writeParcelable(this.token, 0);
    }

    private void readFromParcel(Parcel in) {
        this.returnCode = in.readString();
        this.returnMessage = in.readString();
        // Token's class loader is passed so the nested Token class can be resolved during
        // unparcelling.
        this.token = in.readParcelable(Token.class.getClassLoader());
    }

    public static final Parcelable.Creator<TokenResponse> CREATOR = new Parcelable.Creator<TokenResponse>() {
        public TokenResponse createFromParcel(Parcel source) {
            return new TokenResponse(source);
        }

        public TokenResponse[] newArray(int size) {
            return new TokenResponse[size];
        }
    };
}
