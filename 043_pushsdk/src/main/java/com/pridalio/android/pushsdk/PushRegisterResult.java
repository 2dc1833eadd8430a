/*
 * Carries a registration's result code, through PushResult, together with the push token. The
 * package-private constructor stores any token it is given, null included.
 */
package com.pridalio.android.pushsdk;

import com.pridalio.android.pushsdk.internal.PushResult;

/**
 * {@link PushRegisterCallback#onRegister(PushRegisterResult)} 로 전달되는 토큰등록 결과 데이터입니다.
 */
public final class PushRegisterResult extends PushResult {
    private String token;

    PushRegisterResult(int resultCode, String token) {
        super(resultCode);
        this.token = token;
    }

    /**
     * 푸시토큰을 가져옵니다.
     *
     * @return 푸시토큰
     */
    public final String getToken() {
        return token;
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder("{");
        sb.append(super.toString());
        // Quotes the token, so a null token prints as 'null'.
        sb.append("token='").append(token).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
