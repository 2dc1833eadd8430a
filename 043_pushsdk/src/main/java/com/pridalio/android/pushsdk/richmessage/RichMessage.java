/*
 * Parses a richMessage JSON object into its optional parts: media, buttons, group and large icon.
 * Each part is read only when its key exists, and it is kept only when its own from method accepts
 * it. A bad part is dropped without failing the whole message.
 */
package com.pridalio.android.pushsdk.richmessage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * {@link com.pridalio.android.pushsdk.RemoteMessage#getRawData()} 로부터 파싱된 richMessage payload 를 나타낸다.
 *
 *
 */
@Getter
@Setter(AccessLevel.PACKAGE)
@ToString
public class RichMessage {
    /**
     * Stays null unless the payload has a valid media object. The same holds for largeIcon and
     * group.
     */
    private MediaInfo media;
    private LargeIconInfo largeIcon;
    private GroupInfo group;
    /**
     * Null when the payload has no buttons key, but an empty list when the key exists and yields
     * no valid button.
     */
    private List<ButtonInfo> buttons;

    public RichMessage() {
    }

    /**
     * {@link RichMessage} 인스턴스를 생성한다.
     *
     * @param jsonObject richMessage 정보를 담고있는 {@link JSONObject} 객체
     * @return 주어진 input 으로부터 생성된 {@link RichMessage} 인스턴스 반환, input 이 null 인 경우 빈 {@link RichMessage} 인스턴스 반환
     */
    @NonNull
    public static RichMessage from(@Nullable JSONObject jsonObject) {
        RichMessage message = new RichMessage();
        if (jsonObject == null) {
            return message;
        }

        if (jsonObject.has("media")) {
            JSONObject media = jsonObject.optJSONObject("media");
            MediaInfo mediaInfo = MediaInfo.from(media);
            if (mediaInfo != null) {
                message.setMedia(mediaInfo);
            }
        }

        if (jsonObject.has("buttons")) {
            JSONArray buttons = jsonObject.optJSONArray("buttons");
            // A buttons value that is not an array gives a size of 0, which leaves an empty list.
            int size = buttons != null ? buttons.length() : 0;
            message.buttons = new ArrayList<>();

            for (int i = 0; i < size; i++) {
                ButtonInfo buttonInfo = ButtonInfo.from(buttons.optJSONObject(i));
                // Invalid entries are skipped. For three buttons where one has an empty name, the
                // list holds the other two, in payload order.
                if (buttonInfo != null) {
                    message.getButtons().add(buttonInfo);
                }
            }
        }

        if (jsonObject.has("group")) {
            JSONObject group = jsonObject.optJSONObject("group");
            GroupInfo groupInfo = GroupInfo.from(group);
            if (groupInfo != null) {
                message.setGroup(groupInfo);
            }
        }

        if (jsonObject.has("largeIcon")) {
            JSONObject largeIconObject = jsonObject.optJSONObject("largeIcon");
            LargeIconInfo largeIconInfo = LargeIconInfo.from(largeIconObject);
            if (largeIconInfo != null) {
                message.setLargeIcon(largeIconInfo);
            }
        }

        return message;
    }
}
