/*
 * Holds the result of a login: the access token, refresh token, expiry value and a table of extra
 * user info. The values are set on the nested Builder and copied into an instance when build is
 * called; the class itself has no setters.
 */
package com.pridalio.android.paycologin;

import java.util.Hashtable;

public class PaycoLoginExtraResult {

    /**
     * The empty table made here is always replaced in the constructor, so getExtraInfo returns
     * null unless the builder's setExtraInfo was called.
     */
    private Hashtable<String, String> extraInfo = new Hashtable<String, String>();
    private String refreshToken ;
    private String accessToken;
    private long expiresIn;

    /**
     * Copies each builder field once. The extra-info table is kept by reference, so later changes
     * to the caller's table show through this result.
     */
    private PaycoLoginExtraResult(Builder builder) {
        this.extraInfo = builder.extraInfo;
        this.refreshToken = builder.refreshToken;
        this.accessToken = builder.accessToken;
        this.expiresIn = builder.expiresIn;
    }

    public Hashtable<String, String> getExtraInfo() {
        return extraInfo;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public final static class Builder {
        private Hashtable<String, String> extraInfo;
        private String refreshToken;
        private String accessToken;
        private long expiresIn;

        /**
         * 사용자 관련 추가 정보를 설정한다.
         */
        public Builder setExtraInfo(Hashtable<String, String> extraInfo) {
            this.extraInfo = extraInfo;
            return this;
        }

        /**
         * 리프레시 토큰을 설정한다.
         */
        public Builder setRefreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
            return this;
        }

        public Builder setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public Builder setExpiresIn(long expiresIn) {
            this.expiresIn = expiresIn;
            return this;
        }

        /**
         * {@link PaycoLoginExtraResult} 객체생성
         *
         * @return {@link PaycoLoginExtraResult}
         */
        public PaycoLoginExtraResult build() {
            // Each call makes a new result from the builder's current values, so one builder can
            // produce several results.
            PaycoLoginExtraResult result = new PaycoLoginExtraResult(this);
            return result;
        }
    }
}
