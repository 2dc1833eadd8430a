/*
 * Holds the source string for a notification's large icon, parsed from a JSON object whose
 * "source" value must be non-empty. The from method returns null for a null object or for an empty
 * or missing source. The object travels through a Parcel as that single string.
 */
package com.pridalio.android.push.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.push.PushLog;

import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class LargeIconInfo implements Parcelable {

    private static final String TAG = LargeIconInfo.class.getSimpleName();

    private static final String KEY_SOURCE = "source";

    @Nullable
    private String source;

    private LargeIconInfo(@Nullable String source) {
        this.source = source;
    }

    @Nullable
    public String getSource() {
        return source;
    }

    public void setSource(@Nullable String source) {
        this.source = source;
    }

    @Override
    @NonNull
    public String toString() {
        return "LargeIconInfo{" +
                "source='" + source + '\'' +
                '}';
    }

    /**
     * A missing "source" key is read by optString as an empty string and so rejected:
     * {"source":"x"} gives an instance, while {} gives null.
     */
    @Nullable
    public static LargeIconInfo from(@Nullable JSONObject largeIconJson) {
        if (largeIconJson == null) {
            return null;
        }

        String source = largeIconJson.optString(KEY_SOURCE);
        if (TextUtils.isEmpty(source)) {
            PushLog.e(TAG, "largeIcon.source is invalid : " + source);
            return null;
        }

        return new LargeIconInfo(source);
    }

    /* Implements methods of Parcelable. */

    protected LargeIconInfo(Parcel in) {
        source = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the only field, and the Parcel constructor reads exactly one string back.
        dest.writeString(source);
    }

    public static final Creator<LargeIconInfo> CREATOR = new Creator<LargeIconInfo>() {
        @Override
        public LargeIconInfo createFromParcel(Parcel in) {
            return new LargeIconInfo(in);
        }

        @Override
        public LargeIconInfo[] newArray(int size) {
            return new LargeIconInfo[size];
        }
    };
}
