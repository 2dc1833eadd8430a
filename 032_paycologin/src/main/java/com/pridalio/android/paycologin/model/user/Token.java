/*
 * Parcelable token bundle that is filled either from a JSON object or from a Parcel and is then
 * read only through getters. JSON parsing and parcel I/O both touch the same six fields, and the
 * parcel read must mirror the write order field for field.
 */
package com.pridalio.android.paycologin.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Token implements Parcelable {

    private String displayId = "";
    private String accessToken = "";
    private long expiresIn = 0;
    private String refreshToken = "";
    private String termsToken = "";
    private String provisionToken = "";

    public Token() {

    }

    public Token(JSONObject jObj) {
        readFromJsonObject(jObj);
    }

    public Token(Parcel in) {
        readFromParcel(in);
    }
    
    /**
     * The keys mix camelCase and snake_case exactly as written here. A misspelled key gives null,
     * or 0 for expires_in, rather than an error.
     */
    private void readFromJsonObject(JSONObject jObj) {
        displayId = getString(jObj,"displayId");
        accessToken = getString(jObj,"access_token");
        // optLong gives 0 when expires_in is absent or is not numeric.
        expiresIn = jObj.optLong("expires_in");
        refreshToken = getString(jObj,"refresh_token");
        termsToken = getString(jObj,"termsToken");
        provisionToken = getString(jObj,"provisionToken");
    }
    
    /**
     * Returns null when the object is null, or when the key is missing or holds JSON null, so a
     * missing key replaces the empty-string field default with null. Otherwise optString converts
     * the value to text.
     */
    private static String getString(JSONObject jObj,String property) {
        
        if(jObj == null) {
            return null;
        }
        
        return  jObj.isNull(property) ? null : jObj.optString(property);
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

    public String getTermsToken() {
        return termsToken;
    }

    public String getProvisionToken() {
        return provisionToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.displayId);
        dest.writeString(this.accessToken);
        dest.writeLong(this.expiresIn);
        dest.writeString(this.refreshToken);
        dest.writeString(this.termsToken);
        dest.writeString(this.provisionToken);
    }

    /**
     * Reads in the same order writeToParcel writes: string, string, long, then three strings.
     * Swapping any two corrupts every field after them.
     */
    private void readFromParcel(Parcel in) {
        this.displayId = in.readString();
        this.accessToken = in.readString();
        this.expiresIn = in.readLong();
        this.refreshToken = in.readString();
        this.termsToken = in.readString();
        this.provisionToken = in.readString();
    }

    public static final Parcelable.Creator<Token> CREATOR = new Parcelable.Creator<Token>() {

        public Token createFromParcel(Parcel source) {
            return new Token(source);
        }

        public Token[] newArray(int size) {
            return new Token[size];
        }
    };
}
