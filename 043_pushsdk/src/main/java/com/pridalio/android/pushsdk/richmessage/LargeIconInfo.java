package com.pridalio.android.pushsdk.richmessage;

import android.text.TextUtils;

import com.pridalio.android.pushsdk.internal.PushLogger;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.json.JSONObject;

/**
 * 푸시 수신 시 payload 로부터 추출된 Large icon 정보를 담고있다.
 *
 *
 */
@Getter
@Setter(AccessLevel.PACKAGE)
@ToString
@AllArgsConstructor
public class LargeIconInfo {

    /**
     * 말 그대로 Large icon의 리소스 경로이다.
     */
    private String source;

    /**
     * Large icon의 타입
     */
    private SourceType sourceType;

    /**
     * 푸시 수신 시 payload 로부터 large icon 정보를 추출하여, {@link LargeIconInfo} 인스턴스를 생성
     *
     * @param jsonObject large 아이콘 정보를 담고있는 JSON 객체
     * @return 주어진 input 으로부터 생성된 {@link LargeIconInfo} 인스턴스 반환, source 가 비어있는 경우 null 반환
     */
    public static LargeIconInfo from(JSONObject jsonObject) {
        String source = jsonObject.optString("source");
        // The type is parsed before the check. A missing or unrecognised sourceType falls back to
        // LOCAL, so only an empty source rejects the icon.
        SourceType sourceType = SourceType.parse(jsonObject.optString("sourceType"));
        if (TextUtils.isEmpty(source)) {
            PushLogger.error("media.source is invalid : " + source);
            return null;
        }

        // sourceType is never null here, because parse always returns a constant.
        return new LargeIconInfo(source, sourceType);
    }
}
