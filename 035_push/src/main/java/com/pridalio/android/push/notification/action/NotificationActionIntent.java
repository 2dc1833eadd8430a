/*
 * Intent subclass that addresses NotificationActionReceiver and carries the action type,
 * notification id, channel, push message and optional string parameters as extras. The sending
 * side fills it through Builder; the receiving side rebuilds it with fromIntent, which checks the
 * required extras and returns null if any is missing or invalid. Both constructors end in
 * populateExtras, which writes the fields as extras and sets a fresh random data URI.
 */
package com.pridalio.android.push.notification.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.listener.PushAction;
import com.pridalio.android.push.message.ToastPushMessage;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

/**
 * Intent for NotificationAction. {@link NotificationActionReceiver}
 */
class NotificationActionIntent extends Intent {
    private static final String logTag = NotificationActionIntent.class.getSimpleName();

    private static final String actionTypeExtra = "toast.push.action.type";
    private static final String notificationIdExtra = "toast.push.action.notification.id";
    private static final String notificationChannelExtra = "toast.push.action.notification.channel";
    private static final String messageExtra = "toast.push.action.message";

    private final PushAction.ActionType actionType;
    private final int notificationId;
    @NonNull
    private final String notificationChannel;
    @NonNull
    private final ToastPushMessage message;
    @NonNull
    private final EnumMap<IntentParameter, String> parameters;

    /**
     * Each parameter is stored under its enum name as the extra key, e.g. "OPEN_URL_LINK".
     */
    protected enum IntentParameter {
        REPLY_INPUT_ID,
        OPEN_URL_LINK
    }

    private NotificationActionIntent(Builder builder) {
        // The explicit component makes the broadcast go to NotificationActionReceiver regardless
        // of action strings.
        super(builder.context, NotificationActionReceiver.class);
        this.actionType = builder.actionType;
        this.notificationId = builder.notificationId;
        this.notificationChannel = builder.notificationChannel;
        this.message = builder.message;
        this.parameters = builder.parameters;

        populateExtras();
    }

    private NotificationActionIntent(@NonNull Intent intent,
                                     PushAction.ActionType actionType,
                                     int notificationId,
                                     @NonNull String notificationChannel,
                                     @NonNull ToastPushMessage message,
                                     @NonNull EnumMap<IntentParameter, String> parameters) {
        // Copies the received intent with its extras, so data attached to it stays readable from
        // this object.
        super(intent);
        this.actionType = actionType;
        this.notificationId = notificationId;
        this.notificationChannel = notificationChannel;
        this.message = message;
        this.parameters = parameters;

        // Rewrites the same extras and replaces the data URI with a new uuid, which is harmless on
        // the receiving side.
        populateExtras();
    }


    private void populateExtras() {
        // The type travels as its string form and is turned back by ActionType.from in fromIntent.
        putExtra(actionTypeExtra, actionType.toString());
        putExtra(notificationIdExtra, notificationId);
        putExtra(notificationChannelExtra, notificationChannel);
        putExtra(messageExtra, message);
        for (Map.Entry<IntentParameter, String> entry : parameters.entrySet()) {
            putExtra(
                    entry.getKey().toString(),
                    entry.getValue()
            );
        }

        Uri data = new Uri.Builder()
                .scheme("notification")
                .authority("action")
                .appendQueryParameter("uuid", UUID.randomUUID().toString()) // unique data keeps each PendingIntent distinct
                .build();
        setData(data);
    }


    @Nullable
    public static NotificationActionIntent fromIntent(@NonNull Intent intent) {
        // All four extras written by populateExtras are required; parameters are optional.
        if (!(intent.hasExtra(actionTypeExtra) &&
                intent.hasExtra(notificationIdExtra) &&
                intent.hasExtra(notificationChannelExtra) &&
                intent.hasExtra(messageExtra))) {
            return null;
        }

        PushAction.ActionType actionType = PushAction.ActionType.from(intent.getStringExtra(actionTypeExtra));
        // A missing id reads as -1 and is rejected; 0 and above are accepted.
        int notificationId = intent.getIntExtra(notificationIdExtra, -1);
        if (notificationId < 0) {
            PushLog.e(logTag, "notification id MUST be positive");
            return null;
        }
        String notificationChannel = intent.getStringExtra(notificationChannelExtra);
        if (TextUtils.isEmpty(notificationChannel)) {
            return null;
        }

        Parcelable serializable = intent.getParcelableExtra(messageExtra);
        // The instanceof test also rejects a null or differently typed message.
        if (!(serializable instanceof ToastPushMessage)) {
            return null;
        }
        ToastPushMessage message = (ToastPushMessage)serializable;

        EnumMap<IntentParameter, String> parameters = new EnumMap<IntentParameter, String>(IntentParameter.class);
        // Only parameters present in the intent are copied, so getParameter returns null for the
        // rest.
        for (IntentParameter key : IntentParameter.values()) {
            if (intent.hasExtra(key.toString())) {
                parameters.put(key, intent.getStringExtra(key.toString()));
            }
        }

        return new NotificationActionIntent(intent, actionType, notificationId, notificationChannel, message, parameters);
    }


    @NonNull
    PushAction.ActionType getActionType() {
        return actionType;
    }

    int getNotificationId() {
        return notificationId;
    }

    @NonNull
    String getNotificationChannel() {
        return notificationChannel;
    }

    @NonNull
    ToastPushMessage getMessage() {
        return message;
    }

    @NonNull
    EnumMap<IntentParameter, String> getParameters() {
        return parameters;
    }

    @Nullable
    String getParameter(IntentParameter key) {
        return parameters.get(key);
    }


    /**
     * setActionType, setNotificationChannel and setMessage must be called before build, since
     * populateExtras dereferences the action type and writes the others as extras.
     */
    static class Builder {
        private Context context;
        private PushAction.ActionType actionType;
        private int notificationId;
        private String notificationChannel;
        private ToastPushMessage message;
        private EnumMap<IntentParameter, String> parameters;

        Builder(@NonNull Context context) {
            this.context = context;
            this.parameters = new EnumMap<>(IntentParameter.class);
        }

        Builder setActionType(PushAction.ActionType actionType) {
            this.actionType = actionType;
            return this;
        }

        Builder setNotificationId(int notificationId) {
            this.notificationId = notificationId;
            return this;
        }

        Builder setNotificationChannel(String notificationChannel) {
            this.notificationChannel = notificationChannel;
            return this;
        }

        Builder setMessage(ToastPushMessage message) {
            this.message = message;
            return this;
        }

        Builder putParameter(IntentParameter key, String value) {
            parameters.put(key, value);
            return this;
        }

        NotificationActionIntent build() {
            return new NotificationActionIntent(this);
        }
    }
}
