package com.pridalio.android.gamebase.auth.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 인증 결과와 관련된 토큰 정보를 포함하는 클래스입니다.
 */
public class AuthToken extends ValueObject {
    /**
     * Holds the member fields. authList may be null, and the lookups below treat a null list and
     * an empty one alike.
     */
    private static final class Member {
        String userId;
        String valid;
        String appId;
        long regDate;
        long lastLoginDate;
        @Nullable List<AuthMappingInfo> authList;
    }

    @NonNull
    Member member = new Member();

    @NonNull
    AuthGamebaseToken token = new AuthGamebaseToken();

    /**
     * 사용자의 ID를 반환합니다.
     *
     * @return 사용자 ID
     */
    public String getUserId() {
        return member.userId;
    }

    /**
     * 인증에 사용한 토큰의 유효여부를 반환합니다.
     *
     * @return 인증토큰 유효여부
     */
    public String getValid() {
        return member.valid;
    }

    /**
     * Toast에 등록된 앱의 ID를 반환합니다.
     *
     * @return Toast에 등록된 앱 ID
     */
    public String getAppId() {
        return member.appId;
    }

    /**
     * 가입일을 반환합니다.
     *
     * @return 가입일
     */
    public long getRegDate() {
        return member.regDate;
    }

    /**
     * 최근 로그인한 시간을 반환합니다.
     *
     * @return 최근 로그인 시간
     */
    public long getLastLoginDate() {
        return member.lastLoginDate;
    }

    @NonNull
    public AuthGamebaseToken getGamebaseToken() {
        return token;
    }

    /**
     * Replaces the whole token object, so getAccessToken and getAccessTokenSecret read from the
     * new one afterwards.
     */
    public void setGamebaseToken(@NonNull AuthGamebaseToken gamebaseToken) {
        token = gamebaseToken;
    }

    /**
     * 인증 토큰(Authentication token)을 반환합니다.
     *
     * @return 인증 토큰
     */
    public String getAccessToken() {
        return token.accessToken;
    }

    public String getAccessTokenSecret() {
        return token.accessTokenSecret;
    }

    /**
     * 계정 연동 정보 리스트를 반환합니다.
     *
     * @return 계정 연동 정보 리스트
     */
    @Nullable
    public List<AuthMappingInfo> getAuthMappingList() {
        return member.authList;
    }

    /**
     * Stores the given list reference directly, and null is accepted.
     */
    public void setAuthMappingList(List<AuthMappingInfo> mappingInfo) {
        member.authList = mappingInfo;
    }

    /**
     * Returns null rather than an empty list when there are no mappings. Otherwise it returns one
     * idPCode per mapping in list order, with duplicates kept.
     */
    public List<String> getAuthMappingInfoKeyList() {
        List<AuthMappingInfo> mappingList = member.authList;
        if (mappingList == null || mappingList.size() == 0) {
            return null;
        }

        List<String> keyList = new ArrayList<>();
        for (AuthMappingInfo mapping : mappingList) {
            keyList.add(mapping.getIdPCode());
        }
        return keyList;
    }

    /**
     * Compares providerName case-insensitively and returns the user id of the first match. It
     * returns null when nothing matches or the list is null or empty. providerName must not be
     * null.
     */
    public String getAuthMappingUserId(String providerName) {
        List<AuthMappingInfo> mappingList = member.authList;
        if (mappingList == null || mappingList.size() == 0) {
            return null;
        }

        for (AuthMappingInfo mappingInfo : mappingList) {
            if (providerName.equalsIgnoreCase(mappingInfo.getIdPCode())) {
                return mappingInfo.getUserId();
            }
        }
        return null;
    }
}
