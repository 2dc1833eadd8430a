/*
 * Carries a query's result code, through PushResult, together with the TokenInfo it returned. The
 * package-private constructor stores whatever TokenInfo it is given, null included.
 */
package com.pridalio.android.pushsdk;

import com.pridalio.android.pushsdk.internal.PushResult;

/**
 * {@link PushQueryCallback#onQuery(PushQueryResult)} 로 전달되는 발송정보 조회 결과 데이터입니다.
 */
public final class PushQueryResult extends PushResult {
    TokenInfo tokenInfo;

    PushQueryResult(int resultCode, TokenInfo tokenInfo) {
        super(resultCode);
        this.tokenInfo = tokenInfo;
    }

    /**
     * 토큰 정보를 반환합니다.
     *
     * @return 토큰 정보
     */
    public final TokenInfo getTokenInfo() {
        return tokenInfo;
    }

    @Override
    public final String toString() {
        // Wraps the parent's text and the token info in braces.
        final StringBuilder sb = new StringBuilder("{");
        sb.append(super.toString());
        sb.append("tokenInfo=").append(tokenInfo);
        sb.append('}');
        return sb.toString();
    }
}
