package com.pridalio.android.pushsdk.richmessage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.pushsdk.internal.PushLogger;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.json.JSONObject;

/**
 * 푸시 수신 시 payload 로부터 추출된 버튼 정보를 담고있다.
 * 버튼을 선택했을때의 동작을 나타내는 {@link #buttonType} 을 지닌다.
 *
 */

@Getter
@Setter(AccessLevel.PACKAGE)
@ToString
@AllArgsConstructor
public class ButtonInfo {

    /**
     * 알림 메시지에 포함되는 버튼의 이름, 버튼을 렌더링할때 이 값을 표시한다.
     */
    private String name;

    /**
     * 버튼 선택했을 때 동작을 나타내는 타입 값
     */
    private ButtonType buttonType;

    /**
     * {@link ButtonType#OPEN_URL} 버튼에 전달되는 링크
     */
    private String link;

    /**
     * 인라인 응답 입력 창의 placeholder 텍스트,
     * {@link #buttonType} 이 {@code ButtonType.REPLY} 인 경우에만 필요할 수 있다.
     */
    private String replyHint;


    /**
     * 푸시 수신 시 payload 로부터 버튼 정보를 추출하여, {@link ButtonInfo} 인스턴스를 생성
     *
     * @param jsonObject 버튼 정보를 담고있는 JSON 객체
     * @return 주어진 input 으로부터 생성된 {@link ButtonInfo} 인스턴스 반환, 오류가 존재하는 경우 null 반환
     */
    @Nullable
    public static ButtonInfo from(JSONObject jsonObject) {
        // optString returns "" for a missing key, never null, so link and replyHint are "" when
        // absent.
        String name = jsonObject.optString("name");
        ButtonType buttonType = ButtonType.parse(jsonObject.optString("buttonType"));
        String link = jsonObject.optString("link");
        String replyHint = jsonObject.optString("hint");

        // Only name and a known buttonType are required. The link is not checked here, even for
        // OPEN_URL.
        if (TextUtils.isEmpty(name)) {
            PushLogger.error("button.name is invalid : " + name);
            return null;
        }
        if (buttonType == ButtonType.UNKNOWN) {
            PushLogger.error("button.buttonType is unknown");
            return null;
        }

        return new ButtonInfo(name, buttonType, link, replyHint);
    }

    /**
     * 버튼이 클릭되었을 때. 유저가 선택한 행동이 무엇인지 나타내는 타입
     */
    public enum ButtonType {
        UNKNOWN,
        REPLY,
        OPEN_APP,
        OPEN_URL,
        DISMISS;

        /**
         * {@code String} 타입의 input 으로부터 알맞는 {@link ButtonType} 반환.
         * 타입이 정의되어 있지 않은 String 인 경우, {@link ButtonType#UNKNOWN} 반환
         */
        public @NonNull static ButtonType parse(@Nullable String stringValue) {
            // A missing or empty value is treated as an error rather than given a default type.
            if (TextUtils.isEmpty(stringValue)) {
                // 필수값
                PushLogger.error("richMessage.buttons.buttonType MUST NOT be null or empty");
                return ButtonType.UNKNOWN;
            }
            try {
                // valueOf matches the constant name exactly and is case-sensitive: "OPEN_URL"
                // parses, "open_url" gives UNKNOWN. The string "UNKNOWN" also parses, and callers
                // reject it the same way.
                return ButtonType.valueOf(stringValue);
            } catch (IllegalArgumentException e) {
                PushLogger.errorWithThrowable("Invalid richMessage.buttons.buttonType=" + stringValue, e);
                return ButtonType.UNKNOWN;
            }
        }
    }
}
