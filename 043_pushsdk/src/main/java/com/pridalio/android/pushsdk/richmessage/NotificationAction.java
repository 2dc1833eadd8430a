package com.pridalio.android.pushsdk.richmessage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.Getter;

/**
 * 알림 메시지 내의 구현된 커스텀 버튼들의 클릭 이벤트 핸들링을 위한 클래스이다.
 * 유저가 버튼을 선택하면, {@link NotificationActionReceiver} 에 intent 로 전달된다.
 * {@link NotificationAction} 은 intent 의 extra 값과 data 필드를 extend 한다.
 *
 */

public final class NotificationAction extends Intent {

    /**
     * {@link NotificationAction} 인스턴스 생성에 필요한 extra 데이터의 이름
     */
    static final class Extras {
        /**
         * These keys must match between the constructor that writes them and from() that reads
         * them back.
         */
        static final String KEY_BUTTON_TYPE = "toast.push.richmessage.button.type";
        static final String KEY_NOTIFICATION_ID = "toast.push.richmessage.notification.id";
        static final String KEY_CHANNEL = "toast.push.richmessage.notification.channel";
    }

    @NonNull
    @Getter(AccessLevel.PRIVATE) ButtonInfo.ButtonType buttonType;
    @Getter(AccessLevel.PRIVATE) int notificationId;

    /**
     * 알림 채널 id
     */
    @Nullable
    @Getter(AccessLevel.PRIVATE) String channel;

    // extra parameters
    private EnumMap<ActionParameterKey, String> parameters;

    @NonNull
    @Getter(AccessLevel.PRIVATE) private Intent intent;

    private NotificationAction(NotificationActionBuilder builder) {
        this(builder.intent,
                builder.buttonType,
                builder.notificationId,
                builder.channel,
                builder.parameters
        );
    }

    /**
     * The extras below are written after copying the original intent, so they overwrite any
     * same-named extras it carried.
     */
    private NotificationAction(Intent original,
                               ButtonInfo.ButtonType buttonType,
                               int notificationId,
                               @Nullable String channel,
                               EnumMap<ActionParameterKey, String> parameters) {
        super(original);

        // The type is stored by constant name so that ButtonType.parse can restore it in from().
        putExtra(Extras.KEY_BUTTON_TYPE, buttonType.toString());
        putExtra(Extras.KEY_NOTIFICATION_ID, notificationId);
        // The key is written even when channel is null, so the presence check in from() still
        // passes.
        putExtra(Extras.KEY_CHANNEL, channel);

        // A random uuid in the data URI makes every action intent distinct under
        // Intent.filterEquals, which ignores extras. Without it, buttons sharing request code 0
        // with FLAG_UPDATE_CURRENT would overwrite each other's extras.
        Uri.Builder dataChunk = new Uri.Builder()
                .scheme("notification")
                .authority("action")
                .appendQueryParameter("uuid", UUID.randomUUID().toString());

        // Any data URI on the original intent is replaced.
        setData(dataChunk.build());

        // Each parameter is stored under its enum name, for example "URL", which is the key from()
        // looks for.
        for (EnumMap.Entry<ActionParameterKey, String> entry : parameters.entrySet()) {
            putExtra(entry.getKey().toString(), entry.getValue());
        }

        this.intent = original;
        this.buttonType = buttonType;
        this.notificationId = notificationId;
        this.channel = channel;
        this.parameters = parameters;
    }

    /**
     * 주어진 {@link Intent} 를 이용해 {@link NotificationAction} 를 생성하고 반환한다.
     * {@link NotificationActionReceiver} 에서 intent 로부터 callback 데이터를 읽어오기 위해 이 메소드를 사용할 수 있다.
     *
     * @param originalIntent {@link Intent} 에 {@link NotificationAction.Extras} 에 기술된 필수 extra 값들이 포함된 상태여야한다.
     *
     * @return 주어진 intent 와 추가된 extra 정보를 포함하는 {@link NotificationAction} 객체를 반환한다.
     * 필수 extra 값들이 포함되지 않은 경우에는 null 값을 반환한다.
     *
     * @see #newBuilder(Context, Map)
     * @see #builderFrom(Intent)
     */
    @Nullable
    public static NotificationAction from(Intent originalIntent) {
        // All three keys must be present. A null channel value still counts as present.
        if (!originalIntent.hasExtra(Extras.KEY_BUTTON_TYPE)
                || !originalIntent.hasExtra(Extras.KEY_NOTIFICATION_ID)
                || !originalIntent.hasExtra(Extras.KEY_CHANNEL)) {
            return null;
        }

        final ButtonInfo.ButtonType buttonType = ButtonInfo.ButtonType.parse(originalIntent.getStringExtra(Extras.KEY_BUTTON_TYPE));
        if (buttonType == ButtonInfo.ButtonType.UNKNOWN) {
            return null;
        }

        // -1 marks a missing or unreadable id. Ids must be zero or greater to be accepted.
        final int notificationId = originalIntent.getIntExtra(Extras.KEY_NOTIFICATION_ID, -1);
        if (notificationId < 0) {
            return null;
        }

        final String channel = originalIntent.getStringExtra(Extras.KEY_CHANNEL);

        // Only parameters present as extras are copied, so getParameter returns null for the rest.
        final EnumMap<ActionParameterKey, String> params = new EnumMap<>(ActionParameterKey.class);
        for (ActionParameterKey key : ActionParameterKey.values()) {
            if(originalIntent.hasExtra(key.toString())) {
                params.put(key, originalIntent.getStringExtra(key.toString()));
            }
        }

        // Passing the received intent back through the constructor rewrites the same extras and
        // assigns a new uuid data URI.
        return new NotificationAction(originalIntent, buttonType, notificationId, channel, params);
    }

    /**
     * 주어진 {@link ActionParameterKey} 에 매핑된 extra parameter 값을 반환한다.
     *
     * @param key {@link ActionParameterKey} enum 에 정의된 키 값
     * @return 키에 매핑된 값, 없으면 null
     */
    public final String getParameter(ActionParameterKey key) {
        // Returns null when the key was never put or was not present in the received intent.
        return parameters.get(key);
    }

    /**
     * 주어진 {@link Context}를 이용해 {@link NotificationActionReceiver} 를 명시(explicit) 하는 {@link Intent} 를 생성하고,
     * {@code extras} 에 있는 키/값 매핑을 추가한 {@link Intent} 를 기본 인자로 하는 {@link NotificationActionBuilder} 를 반환한다.
     * 추후 {@link NotificationAction} 생성을 위한 {@link NotificationActionBuilder} 를 필요로 할 때 이 메소드를 사용한다.
     *
     * @param context {@link NotificationActionBuilder#build()} 로 생성된 {@link NotificationAction}이 시작할 수 있는 {@link NotificationActionReceiver} 를 지정한다.
     * @param extras {@link Intent} 에 extra 로 추가될 키/값 매핑
     *
     * @return {@code Intent{cmp=NotificationActionReceiver}} 를 기본 인자로 하는 {@link NotificationActionBuilder}를 반환한다.
     *
     * @see #from(Intent)
     * @see #builderFrom(Intent)
     */
    public static NotificationActionBuilder newBuilder(Context context, Map<String, String> extras) {
        // The explicit component means the broadcast reaches only NotificationActionReceiver.
        final Intent baseIntent = new Intent(context, NotificationActionReceiver.class);

        // Caller extras are added first. A key that collides with an Extras constant or a
        // parameter name is overwritten by the constructor.
        for (Map.Entry<String, String> extra : extras.entrySet()) {
            baseIntent.putExtra(extra.getKey(), extra.getValue());
        }

        return new NotificationActionBuilder(baseIntent);
    }

    /**
     * 주어진 {@code originalIntent} 를 기본 인자로 하는 {@link NotificationActionBuilder} 를 반환한다.
     * 또는 {@code originalIntent} 의 extra 를 수정하는 등 추가 작업을 하고 {@link NotificationAction} 을 빌드할 때 이 메소드를 사용할 수 있다.
     *
     * @param originalIntent {@link NotificationActionReceiver} 에 지정된 caller가 {@link NotificationAction} 을 생성하기 위해 가지고있는 {@link Intent} 객체
     *
     * @return 주어진 {@code originalIntent} 가 지정된, {@link NotificationAction} 을 생성할 수 있는 {@link NotificationActionBuilder} 를 반환한다.
     *
     * @see #from(Intent)
     * @see #newBuilder(Context, Map)
     */
    private static NotificationActionBuilder builderFrom(Intent originalIntent) {
        return new NotificationActionBuilder(originalIntent);
    }

    /**
     * {@link NotificationAction}을 생성하기 위한 {@link NotificationActionBuilder}
     *
     * @see #newBuilder(Context, Map)
     * @see #builderFrom(Intent)
     */

    public final static class NotificationActionBuilder {
        Intent intent;
        ButtonInfo.ButtonType buttonType;
        int notificationId;

        @Nullable String channel;
        EnumMap<ActionParameterKey, String> parameters;

        /**
         * Starts with no parameters. notificationId defaults to 0 and channel to null.
         */
        private NotificationActionBuilder(Intent baseIntent) {
            this.intent = baseIntent;
            this.parameters = new EnumMap<>(ActionParameterKey.class);
        }

        private NotificationActionBuilder setNotificationId(int notificationId) {
            this.notificationId = notificationId;
            return this;
        }

        private NotificationActionBuilder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        private NotificationActionBuilder setButtonType(ButtonInfo.ButtonType buttonType) {
            this.buttonType = buttonType;
            return this;
        }

        /**
         * {@link NotificationActionBuilder}에서 {@link NotificationAction} 객체 생성 시, 두 객체간 키 값으로 사용되는 {@link ActionParameterKey} 및 값을 매핑한다.
         *
         * @param key {@link ActionParameterKey} enum 에 정의된 키 값
         * @param parameter 키로부터 추출할 수 있는 extra 값으로 사용될 {@code String}
         *
         * @return 이 {@link NotificationActionBuilder} 객체
         */
        public final NotificationActionBuilder putParameter(ActionParameterKey key, String parameter) {
            this.parameters.put(key, parameter);
            return this;
        }

        /**
         * 멤버 변수를 이용해 {@link NotificationAction} 객체를 반환한다.
         *
         * @return {@code Intent{cmp=NotificationActionReceiver}} 의 기본 인자를 유지하며 {@link NotificationAction#from(Intent)} 를 이용해 처리될 수 있는 {@link NotificationAction} 객체
         */
        public final NotificationAction build() {
            // buttonType must be set before build, because the constructor writes it with
            // toString.
            return new NotificationAction(this);
        }
    }
}
