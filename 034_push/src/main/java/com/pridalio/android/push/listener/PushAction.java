/*
 * Carries the details of one notification action: its type, notification id, channel, message and
 * optional user text. The details are gathered in a Builder and checked once when build() is
 * called. The constructor throws IllegalArgumentException when the channel or the message was
 * never set. No field can be changed after construction because there are no setters. ActionType
 * converts from a string, or from a ButtonInfo.ButtonType, by exact constant name.
 */
package com.pridalio.android.push.listener;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.push.message.ButtonInfo;
import com.pridalio.android.push.message.ToastPushMessage;

/**
 * 푸시 버튼 액션이 발생했을 때 전달 되는 액션 정보를 가지는 클래스.
 * action type, notification id 등을 전달 받을 수 있다.
 */
public class PushAction {

    @NonNull
    private final ActionType mActionType;
    /**
     * Stays 0 when the builder never called setNotificationId.
     */
    private int mNotificationId;
    @NonNull
    private final String mNotificationChannel;
    @NonNull
    private final ToastPushMessage mMessage;
    /**
     * Null unless the builder was given text.
     */
    @Nullable
    private CharSequence mUserText;

    /**
     * push action 타입.
     */
    public enum ActionType {
        REPLY,
        OPEN_APP,
        OPEN_URL,
        DISMISS;

        @NonNull
        public static ActionType from(@Nullable String actionTypeStr) {
            // Null and "" are both rejected here. Any other string goes to valueOf, which needs an
            // exact, case-sensitive constant name, so "REPLY" gives REPLY while "reply" also
            // throws IllegalArgumentException.
            if (!TextUtils.isEmpty(actionTypeStr)) {
                return ActionType.valueOf(actionTypeStr);
            } else {
                throw new IllegalArgumentException("ActionType can not be null or empty.");
            }
        }

        @NonNull
        public static ActionType from(@NonNull ButtonInfo.ButtonType buttonType) {
            // Conversion goes through the button type's constant name. UNKNOWN is rejected up
            // front, and any other ButtonType whose name matches no ActionType constant makes
            // valueOf throw.
            if (buttonType != ButtonInfo.ButtonType.UNKNOWN) {
                return ActionType.from(buttonType.name());
            }

            throw new IllegalArgumentException(buttonType.name() + "is not support action type.");
        }
    }

    private PushAction(@NonNull Builder builder) {
        // The check runs only at build(), so a missing setNotificationChannel or setMessage
        // surfaces there rather than when the setter is called. The action type is not checked
        // here.
        if (builder.mNotificationChannel == null || builder.mMessage == null) {
            throw new IllegalArgumentException("notificationChannel and message can not bil null.");
        }

        mActionType = builder.mActionType;
        mNotificationId = builder.mNotificationId;
        mNotificationChannel = builder.mNotificationChannel;
        mMessage = builder.mMessage;
        mUserText = builder.mUserText;
    }

    /**
     * 버튼 type 을 반환한다.
     *
     * @return ActionType 버튼 타입.
     */
    @NonNull
    public ActionType getActionType() {
        return mActionType;
    }

    /**
     * 알림 id 를 반환한다.
     *
     * @return int 알림 id
     */
    public int getNotificationId() {
        return mNotificationId;
    }

    /**
     * 채널 이름을 반환한다.
     *
     * @return String 채널 이름.
     */
    @NonNull
    public String getNotificationChannel() {
        return mNotificationChannel;
    }

    /**
     * 알림 메시지 정보를 반환한다.
     *
     * @return ToastPushMessage message information
     */
    @NonNull
    public ToastPushMessage getMessage() {
        return mMessage;
    }

    /**
     * 사용자가 입력한 값을 반환한다.
     *
     * @return 사용자 입력 값 (only reply type)
     */
    @Nullable
    public CharSequence getUserText() {
        return mUserText;
    }

    @Override
    @NonNull
    public String toString() {
        // mMessage.toString() cannot be called on null here, because the constructor rejects a
        // null message.
        return "PushAction{" +
                "actionType='" + mActionType.name() + '\'' +
                ", notificationId=" + mNotificationId +
                ", notificationChannel='" + mNotificationChannel + '\'' +
                ", message=" + mMessage.toString() +
                ", userText=" + mUserText +
                '}';
    }

    @NonNull
    public static Builder newBuilder(@NonNull ActionType actionType) {
        return new Builder(actionType);
    }

    // Builder
    public static class Builder {
        public static final String TAG = "PushAction$Builder";
        @NonNull
        private final ActionType mActionType;
        private int mNotificationId;
        @Nullable
        private String mNotificationChannel;
        @Nullable
        private ToastPushMessage mMessage;
        @Nullable
        private CharSequence mUserText;

        /**
         * The action type is fixed when the builder is made. Every other field starts as null, or
         * as 0 for the id, until its setter is called.
         */
        public Builder(@NonNull ActionType actionType) {
            mActionType = actionType;
        }

        public Builder setNotificationId(int notificationId) {
            this.mNotificationId = notificationId;
            return this;
        }

        public Builder setNotificationChannel(@Nullable String notificationChannel) {
            this.mNotificationChannel = notificationChannel;
            return this;
        }

        public Builder setMessage(@Nullable ToastPushMessage message) {
            this.mMessage = message;
            return this;
        }

        public Builder setUserText(@Nullable CharSequence userText) {
            this.mUserText = userText;
            return this;
        }

        /**
         * Each call builds a new PushAction from the builder's current fields, so one builder can
         * produce several actions, and later setter calls do not affect actions already built.
         */
        public PushAction build() {
            return new PushAction(this);
        }
    }

}
