/*
 * Immutable record of one push analytics event that holds the app key, service zone name, push
 * type, event type, delivery receipt JSON and a UTC date string. A Builder takes app key and zone
 * from PushPreferences and the rest from a push message, and build() stamps the current time when
 * no date is set. isValid gates queueing and sending, and toRequestBody produces the upload JSON.
 * The class is both Parcelable and Serializable, so it can be passed between components and
 * written to the on-disk queue.
 */
package com.pridalio.android.push.analytics;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.internal.PushPreferences;
import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.util.DateUtils;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsEvent implements Parcelable, Serializable {

    /**
     * Fixed so events already written to the file queue by Java serialization still deserialize
     * after compatible changes to this class.
     */
    private static final long serialVersionUID = 5648141905575776964L;

    private static final String tag = AnalyticsEvent.class.getSimpleName();

    @Nullable
    private final String mAppKey;
    @Nullable
    private final String mServiceZone;
    @Nullable
    private final String mPushType;
    @Nullable
    private final String mEventType;
    @Nullable
    private final String mReceiptData;
    @NonNull
    private final String mDate;


    private AnalyticsEvent(@NonNull Builder builder) {
        mAppKey = builder.appKey;
        // The zone is kept as its enum constant name, so parcelling and serialization handle only
        // Strings; EventUploader turns it back with ServiceZone.valueOf.
        mServiceZone = null != builder.serviceZone ? builder.serviceZone.name() : null;
        mPushType = builder.pushType;
        mEventType = builder.eventType;
        mReceiptData = builder.receiptData;

        // A null builder date means the event is dated at build time, not at enqueue or send time.
        Date date = null != builder.date ? builder.date : new Date();
        mDate = DateUtils.toStringFromUtcTime(date);
    }


    /**
     * Called only by readEvent. Fields arrive already as strings, and a null or empty date falls
     * back to the current time, so mDate is never null.
     */
    private AnalyticsEvent(
            @Nullable String appKey,
            @Nullable String serviceZone,
            @Nullable String pushType,
            @Nullable String eventType,
            @Nullable String receiptData,
            @Nullable String date) {
        mAppKey = appKey;
        mServiceZone = serviceZone;
        mPushType = pushType;
        mEventType = eventType;
        mReceiptData = receiptData;
        mDate = TextUtils.isEmpty(date)
                ? DateUtils.toStringFromUtcTime(new Date())
                : date;
    }


    @Nullable
    public String getAppKey() {
        return mAppKey;
    }


    @Nullable
    public String getServiceZone() {
        return mServiceZone;
    }


    @Nullable
    public String getPushType() {
        return mPushType;
    }


    @Nullable
    public String getEventType() {
        return mEventType;
    }


    @Nullable
    public String getReceiptData() {
        return mReceiptData;
    }


    @NonNull
    public String getDate() {
        return mDate;
    }


    /**
     * Checks run in a fixed order and stop at the first failure, which is logged. For true, the
     * app key and zone, a known event type, push type FCM and non-null receipt data must all hold.
     */
    public boolean isValid() {
        if (null == mAppKey || null == mServiceZone) {
            PushLog.e(tag, "ToastPush has never been initialized.");
            return false;
        } else if (!isSupportEventType()) {
            PushLog.e(tag, "\"" + mEventType + "\" is an unknown event type.");
            return false;
        } else if (!isSupportPushType()) {
            PushLog.e(tag, "Push type \"" + mPushType + "\" does not support analytics.");
            return false;
        } else if (null == mReceiptData) {
            PushLog.e(tag, "Cannot find receipt data.");
            return false;
        } else {
            return true;
        }
    }


    public boolean isSupportEventType() {
        return null != mEventType
                && (mEventType.equals(EventType.OPENED) || mEventType.equals(EventType.RECEIVED));
    }


    public boolean isSupportPushType() {
        // Only the exact, case-sensitive push type "FCM" passes.
        return null != mPushType && mPushType.equals("FCM");
    }


    /**
     * Receipt data is parsed and nested as a JSON object, not as a string. For example, event
     * OPENED with receipt {"id":1} gives an object with event "OPENED", eventDateTime set to
     * mDate, and messageDeliveryReceiptData {"id":1}. Receipt text that is not a JSON object
     * throws JSONException.
     */
    @NonNull
    public String toRequestBody() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("event", mEventType);
        json.put("eventDateTime", mDate);
        json.put("messageDeliveryReceiptData", new JSONObject(mReceiptData));
        return json.toString();
    }


    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Writes six strings in a fixed order, which readEvent reads back into the private
     * constructor's parameters; adding or reordering a field means changing both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAppKey);
        dest.writeString(mServiceZone);
        dest.writeString(mPushType);
        dest.writeString(mEventType);
        dest.writeString(mReceiptData);
        dest.writeString(mDate);
    }


    @Override
    @NonNull
    public String toString() {
        return "AnalyticsEvent{" +
                "appKey='" + mAppKey + '\'' +
                ", serviceZone=" + mServiceZone +
                ", eventType='" + mEventType + '\'' +
                ", pushType='" + mPushType + '\'' +
                ", receiptData='" + mReceiptData + '\'' +
                ", date='" + mDate + '\'' +
                '}';
    }


    public static final Creator<AnalyticsEvent> CREATOR = new Creator<AnalyticsEvent>() {
        @Override
        public AnalyticsEvent createFromParcel(Parcel in) {
            return readEvent(in);
        }


        @Override
        public AnalyticsEvent[] newArray(int size) {
            return newEventArray(size);
        }


        public AnalyticsEvent readEvent(Parcel in) {
            return new AnalyticsEvent(
                    in.readString(),
                    in.readString(),
                    in.readString(),
                    in.readString(),
                    in.readString(),
                    in.readString()
            );
        }


        public AnalyticsEvent[] newEventArray(int size) {
            return new AnalyticsEvent[size];
        }
    };


    public static class Builder {
        @Nullable
        private String appKey;
        @Nullable
        private ServiceZone serviceZone;
        @NonNull
        private String eventType;
        @Nullable
        private String pushType;
        @Nullable
        private String receiptData;
        @Nullable
        private Date date;

        /**
         * App key and zone are read from PushPreferences when the builder is created, and
         * setAppKey and setServiceZone override them. Push type and receipt data stay null until
         * set.
         */
        public Builder(
                @NonNull Context context,
                @NonNull @EventType String eventType) {
            PushPreferences preferences = PushPreferences.getPreferences(context);
            this.appKey = preferences.getAppKey();
            this.serviceZone = preferences.getServiceZone();
            this.eventType = eventType;
        }


        public Builder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }


        public Builder setServiceZone(@NonNull ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }


        /**
         * Copies push type and receipt data from the message, replacing earlier setPushType or
         * setReceiptData values; later calls to those setters replace these in turn.
         */
        public Builder setPushMessage(@NonNull ToastPushMessage message) {
            this.pushType = message.getPushType();
            this.receiptData = message.getReceiptData();
            return this;
        }


        public Builder setPushType(@NonNull String pushType) {
            this.pushType = pushType;
            return this;
        }


        public Builder setReceiptData(@NonNull String receiptData) {
            this.receiptData = receiptData;
            return this;
        }


        /**
         * Passing null restores the default of stamping the time in build().
         */
        public Builder setDate(@Nullable Date date) {
            this.date = date;
            return this;
        }


        @NonNull
        public AnalyticsEvent build() {
            return new AnalyticsEvent(this);
        }

    }

}
