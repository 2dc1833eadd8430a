/*
 * Lists endpoint paths for the auth and member servers as enum constants. Each constant joins its
 * path with a base URL from ServerUrl once, when the enum is first loaded.
 */
package com.pridalio.android.paycologin.api;

import com.pridalio.android.paycologin.env.ServerUrl;

/**
 * 페이코 로그인 API URL 명세 관리
 *
 */
public class ApiUrl {

    /**
     * 페이코ID 회원인증 API spec
     *
     */
    public enum PAYCOID_AUTH_URL {
        USER_TOKEN_INFOS("/token"),
        USER_LOGOUT("/logout"),
        ;

        private String completeUrl;

        private PAYCOID_AUTH_URL(String url) {
            // The full URL is built in the constructor, which runs once per constant, so a later
            // change in what ServerUrl returns is not picked up.
            completeUrl = new StringBuilder().append(ServerUrl.getAuthApiUrl()).append(url).toString();
        }

        public String getUrl() {
            return completeUrl;
        }
    }

    /**
     * 페이코ID 회원 정보 API spec
     *
     */
    public enum PAYCOID_MEMBER_URL {
        GET_TOKEN_BY_ONETIME_CODE("/getTokenByOnetimeCode.json"),
        GET_USERID_BY_TOKEN("/getTokenInformationByToken.json"),
        SEND_LOG_AID("/exid"),
        GET_THIRD_PARTY_YN("/getThirdPartyYn.json"),
        ;
        private String completeUrl;

        private PAYCOID_MEMBER_URL(String url) {
            // Uses the member base URL, built once per constant just like the auth URLs.
            completeUrl = new StringBuilder().append(ServerUrl.getMemberApiUrl()).append(url).toString();
        }

        public String getUrl() {
            return completeUrl;
        }
    }
}
