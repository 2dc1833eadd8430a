/*
 * Represents a notification group built from a JSON object with a required key and an optional
 * description. The static from method returns null when the object is missing or the key is empty,
 * and otherwise keeps the description as read. Parceling writes key then description, and the
 * Parcel constructor reads them back in that order.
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
public class GroupInfo implements Parcelable {

    private static final String TAG = GroupInfo.class.getSimpleName();

    private static final String KEY_KEY = "key";
    private static final String KEY_DESCRIPTION = "description";

    @Nullable
    private String key;
    @Nullable
    private String description;

    private GroupInfo(@NonNull String key, @NonNull String description) {
        this.key = key;
        this.description = description;
    }

    @Nullable
    public String getKey() {
        return key;
    }

    public void setKey(@Nullable String key) {
        this.key = key;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    public void setDescription(@Nullable String description) {
        this.description = description;
    }

    @Override
    @NonNull
    public String toString() {
        return "GroupInfo{" +
                "key='" + key + '\'' +
                ", description='" + description + '\'' +
                '}';
    }

    /**
     * A missing "key" comes back from optString as an empty string, so it fails the isEmpty check
     * and the whole group is dropped; for example {"description":"News"} yields null.
     */
    @Nullable
    public static GroupInfo from(@Nullable JSONObject groupJson) {
        if (groupJson == null) {
            return null;
        }

        String key = groupJson.optString(KEY_KEY);
        if (TextUtils.isEmpty(key)) {
            PushLog.e(TAG, "group.key is invalid : " + key);
            return null;
        }

        // description 는 key 와 달리 optional 값이므로, null 이면 빈 문자열을 사용한다.
        String description = groupJson.optString(KEY_DESCRIPTION);
        if (description == null) {
            description = "";
        }

        return new GroupInfo(key, description);
    }

    /* Implements methods of Parcelable. */

    protected GroupInfo(Parcel in) {
        key = in.readString();
        description = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // key must be written before description to match the read order in the Parcel
        // constructor.
        dest.writeString(key);
        dest.writeString(description);
    }

    public static final Creator<GroupInfo> CREATOR = new Creator<GroupInfo>() {
        @Override
        public GroupInfo createFromParcel(Parcel in) {
            return new GroupInfo(in);
        }

        @Override
        public GroupInfo[] newArray(int size) {
            return new GroupInfo[size];
        }
    };
}
