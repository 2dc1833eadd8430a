/*
 * Carries a single useHtml flag read from the "useHtmlStyle" key of a JSON object. from returns
 * null only for a null object, and the flag travels through a Parcel as an int.
 */
package com.pridalio.android.push.message;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class StyleInfo implements Parcelable {

    private static final String KEY_USE_HTML_STYLE = "useHtmlStyle";

    private boolean useHtml;

    private StyleInfo(boolean useHtml) {
        this.useHtml = useHtml;
    }

    public boolean isUseHtml() {
        return useHtml;
    }

    public void setUseHtml(boolean useHtml) {
        this.useHtml = useHtml;
    }

    @Nullable
    public static StyleInfo from(@Nullable JSONObject styleJson) {
        if (styleJson == null) {
            return null;
        }

        // A missing "useHtmlStyle" key gives false, so the flag stays off unless the JSON sets it.
        return new StyleInfo(styleJson.optBoolean(KEY_USE_HTML_STYLE));
    }

    @Override
    @NonNull
    public String toString() {
        return "StyleInfo{" +
                "useHtml='" + useHtml + '\'' +
                '}';
    }

    /* Implements methods of Parcelable. */

    private StyleInfo(Parcel in) {
        useHtml = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as 1 or 0, and the Parcel constructor treats only 1 as true.
        dest.writeInt(useHtml ? 1 : 0);
    }

    public static final Creator<StyleInfo> CREATOR = new Creator<StyleInfo>() {
        @Override
        public StyleInfo createFromParcel(Parcel in) {
            return new StyleInfo(in);
        }

        @Override
        public StyleInfo[] newArray(int size) {
            return new StyleInfo[size];
        }
    };
}
