/*
 * Models one notification button parsed from a JSON object: a button type plus a name, link and
 * hint. The static from method checks the JSON and returns null instead of a partial object when
 * the type or name is unusable. ButtonType.from maps the raw type string to an enum constant,
 * falling back to UNKNOWN. The Parcelable methods write the fields as four strings in a fixed
 * order, and the Parcel constructor reads them back in that same order, so the two must change
 * together.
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
public class ButtonInfo implements Parcelable {

    private static final String TAG = ButtonInfo.class.getSimpleName();

    private static final String KEY_BUTTON_TYPE = "buttonType";
    private static final String KEY_NAME = "name";
    private static final String KEY_LINK = "link";
    private static final String KEY_HINT = "hint";

    public enum ButtonType {
        UNKNOWN,
        REPLY,
        OPEN_APP,
        OPEN_URL,
        DISMISS;

        private static final String TAG = ButtonType.class.getSimpleName();

        @NonNull
        public static ButtonType from(@Nullable String buttonTypeStr) {
            ButtonType buttonType = UNKNOWN;
            if (TextUtils.isEmpty(buttonTypeStr)) {
                PushLog.e(TAG, "richMessage.buttons.buttonType MUST NOT be null or empty");
                return buttonType;
            }
            try {
                buttonType = ButtonType.valueOf(buttonTypeStr);
            } catch (IllegalArgumentException exception) {
                PushLog.e(TAG, "Invalid richMessage.buttons.buttonType=" + buttonTypeStr, exception);
            }
            return buttonType;
        }
    }

    @NonNull
    private ButtonType buttonType;
    @Nullable
    private String name;
    @Nullable
    private String link;
    @Nullable
    private String hint;

    private ButtonInfo(@NonNull ButtonType buttonType, @NonNull String name,
                       @Nullable String link, @Nullable String hint) {
        this.buttonType = buttonType;
        this.name = name;
        this.link = link;
        this.hint = hint;
    }

    @NonNull
    public ButtonType getButtonType() {
        return buttonType;
    }

    public void setButtonType(@NonNull ButtonType buttonType) {
        this.buttonType = buttonType;
    }

    @Nullable
    public String getName() {
        return name;
    }

    public void setName(@Nullable String name) {
        this.name = name;
    }

    @Nullable
    public String getLink() {
        return link;
    }

    public void setLink(@Nullable String link) {
        this.link = link;
    }

    @Nullable
    public String getHint() {
        return hint;
    }

    public void setHint(@Nullable String hint) {
        this.hint = hint;
    }

    @Override
    @NonNull
    public String toString() {
        return "ButtonInfo{" +
                "buttonType=" + buttonType.name() +
                ", name='" + name + '\'' +
                ", link='" + link + '\'' +
                ", hint='" + hint + '\'' +
                '}';
    }

    /**
     * Returns null for a null object, an unrecognised type or an empty name. Because optString
     * yields an empty string for a missing key, an absent buttonType or name is also rejected
     * here.
     */
    @Nullable
    public static ButtonInfo from(@Nullable JSONObject buttonJson) {
        if (buttonJson == null) {
            return null;
        }

        ButtonType buttonType = ButtonType.from(buttonJson.optString(KEY_BUTTON_TYPE));
        // Rejects UNKNOWN whether it came from a failed match or from the literal string
        // "UNKNOWN", which valueOf accepts.
        if (buttonType == ButtonType.UNKNOWN) {
            PushLog.e(TAG, "button.buttonType is unknown");
            return null;
        }

        String name = buttonJson.optString(KEY_NAME);
        if (TextUtils.isEmpty(name)) {
            PushLog.e(TAG, "button.name is invalid : " + name);
            return null;
        }

        // link and hint are optional, and a missing key is stored as an empty string rather than
        // null, so callers see "" for a button without a link.
        return new ButtonInfo(buttonType, name,
                buttonJson.optString(KEY_LINK), buttonJson.optString(KEY_HINT));
    }

    /* Implements methods of Parcelable. */

    protected ButtonInfo(Parcel in) {
        // Reading the type through ButtonType.from means an unexpected string yields UNKNOWN
        // instead of throwing.
        buttonType = ButtonType.from(in.readString());
        name = in.readString();
        link = in.readString();
        hint = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Stores the enum by its constant name, and it must be the first string written to match
        // the read order in the Parcel constructor.
        dest.writeString(buttonType.name());
        dest.writeString(name);
        dest.writeString(link);
        dest.writeString(hint);
    }

    public static final Creator<ButtonInfo> CREATOR = new Creator<ButtonInfo>() {
        @Override
        public ButtonInfo createFromParcel(Parcel in) {
            return new ButtonInfo(in);
        }

        @Override
        public ButtonInfo[] newArray(int size) {
            return new ButtonInfo[size];
        }
    };
}
