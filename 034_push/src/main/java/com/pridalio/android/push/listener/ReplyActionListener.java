package com.pridalio.android.push.listener;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

/**
 * 사용자가 푸시 알림에서 reply 액션을 수행 한 경우 호출 되는 리스너.
 *
 * @deprecated please use {@link OnActionListener} instead.
 */
@Deprecated
public interface ReplyActionListener extends PushListener {

    /**
     * Reply action 이벤트가 발생했을 때 호출되는 메소드.
     *
     * @deprecated please use {@link OnActionListener} instead.
     */
    @Deprecated
    void onReceiveReplyAction(@NonNull Context context, @NonNull ReplyActionResult result);

    /**
     * reply 액션 이벤트가 발생했을 때 전달 되는 결과 정보를 가지는 클래스.
     *
     * @deprecated please use {@link com.pridalio.android.push.listener.PushAction} instead.
     */
    @Deprecated
    public static class ReplyActionResult {
        /**
         * Plain holder for the deprecated reply callback. PushAction carries the same notification
         * id, channel and user text.
         */
        @NonNull
        private Intent mIntent;
        @NonNull
        private CharSequence mUserInput;
        private int mNotificationId;
        @NonNull
        private String mNotificationChannel;
        @NonNull
        private Map<String, String> mExtras;

        /**
         * All arguments are stored by reference without copying. Changes the caller makes to the
         * extras map or intent afterwards are visible through the getters.
         */
        public ReplyActionResult(@NonNull Intent intent,
                                 @NonNull CharSequence userInput,
                                 int notificationId,
                                 @Nullable String notificationChannel,
                                 @NonNull Map<String, String> extras) {
            mIntent = intent;
            mUserInput = userInput;
            // The notification id is kept as given, with no range check, so any int, including 0,
            // is passed through.
            mNotificationId = notificationId;
            mNotificationChannel = notificationChannel;
            mExtras = extras;
        }

        /**
         * reply 액션을 수행한 알림의 intent
         *
         * @deprecated please use {@link com.pridalio.android.push.listener.PushAction} instead.
         */
        @Deprecated
        @NonNull
        public Intent getIntent() {
            return mIntent;
        }

        /**
         * 사용자가 입력한 value 값
         *
         * @deprecated please use {@link com.pridalio.android.push.listener.PushAction} instead.
         */
        @Deprecated
        @NonNull
        public CharSequence getUserInput() {
            return mUserInput;
        }

        /**
         * 알림의 id 를 반환한다.
         *
         * @deprecated please use {@link com.pridalio.android.push.listener.PushAction} instead.
         */
        @Deprecated
        public int getNotificationId() {
            return mNotificationId;
        }

        /**
         * 채널 이름을 반환한다.
         *
         * @deprecated please use {@link com.pridalio.android.push.listener.PushAction} instead.
         */
        @NonNull
        @Deprecated
        public String getNotificationChannel() {
            return mNotificationChannel;
        }

        /**
         * action 버튼이 가진 데이터 값을 반환한다.
         *
         * @deprecated please use {@link com.pridalio.android.push.listener.PushAction} instead.
         */
        @Deprecated
        @NonNull
        public Map<String, String> getExtras() {
            return mExtras;
        }
    }
}
