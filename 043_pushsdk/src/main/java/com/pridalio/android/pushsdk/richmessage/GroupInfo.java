package com.pridalio.android.pushsdk.richmessage;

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
 * 푸시 수신 시 payload 로부터 추출된 그룹 정보를 담고있다.
 *
 *
 */

@Getter
@Setter(AccessLevel.PACKAGE)
@ToString
@AllArgsConstructor
public class GroupInfo {
    /**
     * Never empty for instances created through from().
     */
    private String key;

    private String description;


    /**
     * 푸시 수신 시 payload 로부터 그룹 정보를 추출하여, {@link GroupInfo} 인스턴스를 생성
     *
     * @param jsonObject group 정보를 담고있는 JSON 객체
     * @return 주어진 input 으로부터 생성된 {@link GroupInfo} 인스턴스 반환, 오류가 존재하는 경우 null 반환
     */
    @Nullable
    public static GroupInfo from(JSONObject jsonObject) {
        // optString gives "" for a missing key, so an absent description ends up as "".
        String key = jsonObject.optString("key");
        String description = jsonObject.optString("description");

        // Only the key is required. A group without a key is dropped.
        if (TextUtils.isEmpty(key)) {
            PushLogger.error("group.key is invalid : " + key);
            return null;
        }
        if (description == null) {
            description = "";
        }

        return new GroupInfo(key, description);
    }
}
