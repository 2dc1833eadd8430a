package com.pridalio.android.pushsdk;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;

/**
 * Notification reply action click 에 대한 listener.
 *
 * <p>
 * Rich push message 중 reply type message 의
 * notification reply action click 시 전달되는 클래스입니다.<br>
 * </p>
 *
 * <p>
 * application 초기화 시, 리스너 설정.<br>
 * Setting method: {@link PushSdk#setReplyActionListenerClass(Context, Class)}<br>
 * </p>
 *
 * <p>
 * Setting<br>
 * PushSdk.setReplyActionListenerClass(this, &lt;listener class&gt;.class);<br>
 * </p>
 *
 */
public interface ReplyActionListener {

    /**
     * Reply action receiver.
     *
     * <p>
     * - Notification reply 로 전달된 내용은 개발자가 직접 핸들링 하셔야 합니다.<br>
     * - 교체된 Notification 은 {@link ReplyActionResult#notificationId},
     * {@link ReplyActionResult#notificationChannel} 로 조회가 가능합니다.<br>
     * </p>
     */
    void onReceive(@NonNull Context context, @NonNull ReplyActionResult result);


    /**
     * Reply action resulting data 집합.
     */
    class ReplyActionResult {

        /**
         * Fields are set only by the constructor and have no setters. The intent and extras map
         * are held by reference, though.
         */
        @NonNull
        private Intent intent;

        @NonNull
        private CharSequence userInput;

        /**
         * A primitive int, so it needs no null check. The channel, by contrast, may be null.
         */
        private int notificationId;

        @Nullable
        private String notificationChannel;

        @NonNull
        private Map<String, String> extras;

        @NonNull
        public Intent getIntent() {
            return intent;
        }

        @NonNull
        public CharSequence getUserInput() {
            return userInput;
        }

        public int getNotificationId() {
            return notificationId;
        }

        @Nullable
        public String getNotificationChannel() {
            return notificationChannel;
        }

        @NonNull
        public Map<String, String> getExtras() {
            return extras;
        }

        public ReplyActionResult(@NonNull Intent intent, @NonNull CharSequence userInput,
                                 int notificationId, @Nullable String notificationChannel,
                                 @NonNull Map<String, String> extras) {
            // The @NonNull annotations are enforced at runtime. A null argument fails right away,
            // with the parameter's name in the message.
            if (intent == null) {
                throw new NullPointerException("intent is marked @NonNull but is null");
            }
            if (userInput == null) {
                throw new NullPointerException("userInput is marked @NonNull but is null");
            }
            if (extras == null) {
                throw new NullPointerException("extras is marked @NonNull but is null");
            }
            this.intent = intent;
            this.userInput = userInput;
            this.notificationId = notificationId;
            this.notificationChannel = notificationChannel;
            // The map is stored as given, not copied, so later changes by the caller show through
            // getExtras.
            this.extras = extras;
        }
    }
}
