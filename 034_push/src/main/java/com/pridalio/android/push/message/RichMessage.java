/*
 * Aggregates the optional parts of a rich notification (group, large icon, media and a list of
 * buttons) and builds them from one JSON object. from hands each sub-object to the matching
 * class's from method. A part that is absent, not a JSON object or invalid therefore becomes null,
 * and invalid buttons are dropped from the list. Parceling writes the three single parts as nested
 * Parcelables followed by the button list, and the Parcel constructor reads them back in that
 * order.
 */
package com.pridalio.android.push.message;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class RichMessage implements Parcelable {

    private static final String KEY_GROUP = "group";
    private static final String KEY_LARGE_ICON = "largeIcon";
    private static final String KEY_MEDIA = "media";
    private static final String KEY_BUTTONS = "buttons";

    @Nullable
    private GroupInfo group;
    @Nullable
    private LargeIconInfo largeIcon;
    @Nullable
    private MediaInfo media;
    @Nullable
    private List<ButtonInfo> buttons;

    public RichMessage(@Nullable GroupInfo group, @Nullable LargeIconInfo largeIcon,
                       @Nullable MediaInfo media, @Nullable List<ButtonInfo> buttons) {
        this.group = group;
        this.largeIcon = largeIcon;
        this.media = media;
        this.buttons = buttons;
    }

    @Nullable
    public GroupInfo getGroup() {
        return group;
    }

    public void setGroup(@Nullable GroupInfo group) {
        this.group = group;
    }

    @Nullable
    public LargeIconInfo getLargeIcon() {
        return largeIcon;
    }

    public void setLargeIcon(@Nullable LargeIconInfo largeIcon) {
        this.largeIcon = largeIcon;
    }

    @Nullable
    public MediaInfo getMedia() {
        return media;
    }

    public void setMedia(@Nullable MediaInfo media) {
        this.media = media;
    }

    @Nullable
    public List<ButtonInfo> getButtons() {
        return buttons;
    }

    public void setButtons(@Nullable List<ButtonInfo> buttons) {
        this.buttons = buttons;
    }

    @Override
    @NonNull
    public String toString() {
        return "RichMessage{" +
                "group=" + group +
                ", largeIcon=" + largeIcon +
                ", media=" + media +
                ", buttons=" + buttons +
                '}';
    }

    /**
     * Each part is parsed independently, so an invalid media object leaves group, largeIcon and
     * buttons intact; only a null input makes the whole result null.
     */
    @Nullable
    public static RichMessage from(@Nullable JSONObject richMessageJson) {
        if (richMessageJson == null) {
            return null;
        }

        GroupInfo group = null;
        if (richMessageJson.has(KEY_GROUP)) {
            // optJSONObject returns null when the value is not an object, and GroupInfo.from then
            // returns null, so "group":"abc" yields no group.
            JSONObject groupJson = richMessageJson.optJSONObject(KEY_GROUP);
            group = GroupInfo.from(groupJson);
        }

        LargeIconInfo largeIcon = null;
        if (richMessageJson.has(KEY_LARGE_ICON)) {
            JSONObject largeIconJson = richMessageJson.optJSONObject(KEY_LARGE_ICON);
            largeIcon = LargeIconInfo.from(largeIconJson);
        }

        MediaInfo media = null;
        if (richMessageJson.has(KEY_MEDIA)) {
            JSONObject mediaJson = richMessageJson.optJSONObject(KEY_MEDIA);
            media = MediaInfo.from(mediaJson);
        }

        List<ButtonInfo> buttons = null;
        if (richMessageJson.has(KEY_BUTTONS)) {
            JSONArray buttonJsons = richMessageJson.optJSONArray(KEY_BUTTONS);
            // The list is created whenever the key exists, so callers can tell an absent "buttons"
            // key (null) from one that produced no usable buttons (empty list).
            buttons = new ArrayList<>();
            // "buttons" may be present but not an array (e.g. JSON null)
            if (buttonJsons != null) {
                for (int idx = 0; idx < buttonJsons.length(); ++idx) {
                    JSONObject buttonJson = buttonJsons.optJSONObject(idx);
                    // Elements that are not objects arrive as null and are skipped, like buttons
                    // with an unknown type or empty name, while the rest keep their order; for
                    // example [valid, 5, valid] yields two buttons.
                    ButtonInfo parsedButton = ButtonInfo.from(buttonJson);
                    if (parsedButton != null) {
                        buttons.add(parsedButton);
                    }
                }
            }
        }

        return new RichMessage(group, largeIcon, media, buttons);
    }

    /* Implements methods of Parcelable. */

    protected RichMessage(Parcel in) {
        group = in.readParcelable(GroupInfo.class.getClassLoader());
        largeIcon = in.readParcelable(LargeIconInfo.class.getClassLoader());
        media = in.readParcelable(MediaInfo.class.getClassLoader());

        // After unparceling, buttons is a non-null list, so a message built with null buttons
        // comes back with an empty list.
        buttons = new ArrayList<>();
        in.readTypedList(buttons, ButtonInfo.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(group, flags);
        dest.writeParcelable(largeIcon, flags);
        dest.writeParcelable(media, flags);

        // Must stay after the three writeParcelable calls to match the read order in the Parcel
        // constructor.
        dest.writeTypedList(buttons);
    }

    public static final Parcelable.Creator<RichMessage> CREATOR = new Parcelable.Creator<RichMessage>() {
        @Override
        public RichMessage createFromParcel(Parcel in) {
            return new RichMessage(in);
        }

        @Override
        public RichMessage[] newArray(int size) {
            return new RichMessage[size];
        }
    };
}
