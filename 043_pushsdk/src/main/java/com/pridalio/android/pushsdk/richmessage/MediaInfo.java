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
 * 푸시 수신 시 payload 로부터 추출된 미디어 정보를 담고있다.
 *
 *
 */
@Getter
@Setter(AccessLevel.PACKAGE)
@ToString
@AllArgsConstructor
public class MediaInfo {
    /**
     * 삽입될 미디어의 타입.
     */
    private String mediaType;

    private SourceType sourceType;

    /**
     * 미디어를 알림에 확장된 형태로 사용할지 여부
     */
    private boolean isExpandable;
    private String source;

    /**
     * {@link JSONObject} 로부터 {@link MediaInfo}로 파싱
     *
     * @param jsonObject media 정보를 담고있는 JSON 객체
     * @return {@code jsonObject} 로 부터 생성된 {@link MediaInfo} 인스턴스 반환 오류가 있는 경우 null 반환
     */
    @Nullable
    public static MediaInfo from(JSONObject jsonObject) {
        final String mediaType = jsonObject.optString("mediaType");
        final SourceType sourceType = SourceType.parse(jsonObject.optString("sourceType"));
        // A missing expandable field gives false, so media is not expanded unless the payload asks
        // for it.
        final boolean isExpandable = jsonObject.optBoolean("expandable");
        final String source = jsonObject.optString("source");

        // source is the only required field. mediaType is not validated and may be "". An
        // unrecognised sourceType falls back to LOCAL.
        if (TextUtils.isEmpty(source)) {
            PushLogger.error("media.source is invalid : " + source);
            return null;
        }

        return new MediaInfo(mediaType, sourceType, isExpandable, source);
    }
}
