/*
 * Describes media attached to a notification: a media type, a source string and an expandable
 * flag, parsed from a JSON object. MediaType.from maps the type string to an enum constant, and
 * IMAGE is the only constant besides UNKNOWN. As a result, from accepts only image media with a
 * non-empty source and returns null otherwise. Parceling writes the type name, the source and an
 * int flag in that order, and the Parcel constructor reads them back in the same order.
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
public class MediaInfo implements Parcelable {

    private static final String TAG = MediaInfo.class.getSimpleName();

    private static final String KEY_MEDIA_TYPE = "mediaType";
    private static final String KEY_SOURCE = "source";
    private static final String KEY_EXPANDABLE = "expandable";

    public enum MediaType {
        UNKNOWN,
        IMAGE;

        private static final String TAG = MediaType.class.getSimpleName();

        @NonNull
        public static MediaType from(@Nullable String mediaTypeStr) {
            MediaType mediaType = UNKNOWN;
            if (TextUtils.isEmpty(mediaTypeStr)) {
                PushLog.e(TAG, "richMessage.media.mediaType cannot null or empty.");
                return mediaType;
            }
            try {
                mediaType = MediaType.valueOf(mediaTypeStr);
            } catch (IllegalArgumentException exception) {
                PushLog.e(TAG, "richMessage.media.mediaType=" + mediaTypeStr + " is not supported.", exception);
            }
            return mediaType;
        }
    }

    @NonNull
    private MediaType mediaType;
    @Nullable
    private String source;
    private boolean expandable;

    private MediaInfo(@NonNull MediaType mediaType, @Nullable String source, boolean expandable) {
        this.mediaType = mediaType;
        this.source = source;
        this.expandable = expandable;
    }

    @NonNull
    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(@NonNull MediaType mediaType) {
        this.mediaType = mediaType;
    }

    @Nullable
    public String getSource() {
        return source;
    }

    public void setSource(@Nullable String source) {
        this.source = source;
    }

    public boolean isExpandable() {
        return expandable;
    }

    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    @Override
    @NonNull
    public String toString() {
        return "MediaInfo{" +
                "mediaType='" + mediaType.name() + '\'' +
                ", source='" + source + '\'' +
                ", expandable=" + expandable +
                '}';
    }

    @Nullable
    public static MediaInfo from(@Nullable JSONObject mediaJson) {
        if (mediaJson == null) {
            return null;
        }

        MediaType mediaType = MediaType.from(mediaJson.optString(KEY_MEDIA_TYPE));
        // Also rejects the literal "UNKNOWN", which valueOf would accept.
        if (mediaType == MediaType.UNKNOWN) {
            PushLog.e(TAG, "media.mediaType is unknown");
            return null;
        }

        String source = mediaJson.optString(KEY_SOURCE);
        if (TextUtils.isEmpty(source)) {
            PushLog.e(TAG, "media.source is invalid : " + source);
            return null;
        }

        // optBoolean returns false when "expandable" is absent, so media is non-expandable unless
        // the JSON sets it true.
        return new MediaInfo(mediaType, source, mediaJson.optBoolean(KEY_EXPANDABLE));
    }

    /* Implements methods of Parcelable. */

    protected MediaInfo(Parcel in) {
        // Uses valueOf rather than MediaType.from, so the string read must be a constant name as
        // written by writeToParcel. valueOf throws IllegalArgumentException for any other string.
        mediaType = MediaType.valueOf(in.readString());
        source = in.readString();
        expandable = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mediaType.name());
        dest.writeString(source);
        // The boolean is stored as 1 or 0 through writeInt, and the reader treats only 1 as true.
        dest.writeInt(expandable ? 1 : 0);
    }

    public static final Creator<MediaInfo> CREATOR = new Creator<MediaInfo>() {
        @Override
        public MediaInfo createFromParcel(Parcel in) {
            return new MediaInfo(in);
        }

        @Override
        public MediaInfo[] newArray(int size) {
            return new MediaInfo[size];
        }
    };
}
