package com.pridalio.android.pushsdk.richmessage;

/**
 * 리치 메시지 내 image 혹은 icon 에 어디서 리소스를 읽을지 결정하는 타입
 *
 *
 */

public enum SourceType {
    LOCAL,
    REMOTE;

    /**
     * Never returns null. Any name other than an exact "LOCAL" or "REMOTE", including "", falls
     * back to LOCAL.
     */
    public static SourceType parse(String stringValue) {
        SourceType sourceType;

        try {
            sourceType = SourceType.valueOf(stringValue);
        } catch (IllegalArgumentException e) {
            sourceType = LOCAL; // fallback sourceType
        }

        return sourceType;
    }
}
