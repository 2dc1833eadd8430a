package com.pridalio.android.push.message;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.push.PushLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A push message as delivered by a push provider: title, body and the data payload. The payload
 * keys read here are "clickAction", "style" and "richMessage" (JSON text), and the delivery
 * receipt keys "messageDeliveryReceipt" ("true" enables analytics) and
 * "messageDeliveryReceiptData" (JSON text sent back with each analytics event).
 */
public class ToastPushMessage implements Parcelable {

    private static final String TAG = ToastPushMessage.class.getSimpleName();

    private static final String KEY_CLICK_ACTION = "clickAction";
    private static final String KEY_STYLE = "style";
    private static final String KEY_RICH_MESSAGE = "richMessage";
    private static final String KEY_RECEIPT = "messageDeliveryReceipt";
    private static final String KEY_RECEIPT_DATA = "messageDeliveryReceiptData";

    @NonNull
    private final String pushType;
    @Nullable
    private final String title;
    @Nullable
    private final String body;
    @NonNull
    private final Map<String, String> extras;
    @Nullable
    private final RichMessage richMessage;
    @Nullable
    private final StyleInfo style;

    public ToastPushMessage(@NonNull Context context, @NonNull String pushType,
                            @Nullable String title, @Nullable String body,
                            @Nullable Map<String, String> data) {
        this.pushType = pushType;
        this.title = title;
        this.body = body;
        this.extras = data != null ? new HashMap<>(data) : new HashMap<String, String>();
        this.richMessage = RichMessage.from(toJson(extras.get(KEY_RICH_MESSAGE)));
        this.style = StyleInfo.from(toJson(extras.get(KEY_STYLE)));
    }

    @Nullable
    private static JSONObject toJson(@Nullable String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            PushLog.e(TAG, "Invalid json in message : " + text, e);
            return null;
        }
    }

    @NonNull
    public String getPushType() {
        return pushType;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getBody() {
        return body;
    }

    @Nullable
    public RichMessage getRichMessage() {
        return richMessage;
    }

    @Nullable
    public StyleInfo getStyle() {
        return style;
    }

    @Nullable
    public String getClickAction() {
        return extras.get(KEY_CLICK_ACTION);
    }

    public boolean isAnalyticsEnabled() {
        return Boolean.parseBoolean(extras.get(KEY_RECEIPT)) && getReceiptData() != null;
    }

    @Nullable
    public String getReceiptData() {
        return extras.get(KEY_RECEIPT_DATA);
    }

    @Override
    @NonNull
    public String toString() {
        return "ToastPushMessage{" +
                "pushType='" + pushType + '\'' +
                ", title='" + title + '\'' +
                ", body='" + body + '\'' +
                ", richMessage=" + richMessage +
                ", style=" + style +
                ", extras=" + extras +
                '}';
    }

    /* Implements methods of Parcelable. */

    protected ToastPushMessage(Parcel in) {
        pushType = in.readString();
        title = in.readString();
        body = in.readString();
        extras = new HashMap<>();
        in.readMap(extras, String.class.getClassLoader());
        richMessage = in.readParcelable(RichMessage.class.getClassLoader());
        style = in.readParcelable(StyleInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pushType);
        dest.writeString(title);
        dest.writeString(body);
        dest.writeMap(extras);
        dest.writeParcelable(richMessage, flags);
        dest.writeParcelable(style, flags);
    }

    public static final Creator<ToastPushMessage> CREATOR = new Creator<ToastPushMessage>() {
        @Override
        public ToastPushMessage createFromParcel(Parcel in) {
            return new ToastPushMessage(in);
        }

        @Override
        public ToastPushMessage[] newArray(int size) {
            return new ToastPushMessage[size];
        }
    };
}
