/*
 * Holds the token details the query API returns. from() builds it out of the result map that
 * PushService.query hands to PushSdk's query callback. MapKeys names the map entries. Strings are
 * taken by cast, agreement flags are read as Boolean only when their keys are present, and date
 * strings go through DateUtils.parseDate. Every field is set only inside from(), so callers can
 * only read them.
 */
package com.pridalio.android.pushsdk;

import com.pridalio.android.pushsdk.util.DateUtils;

import java.util.Date;
import java.util.Map;

/**
 * Token 정보
 */
public class TokenInfo {
    /**
     * Values come from the query map; a key missing from the map leaves its field null or false.
     */
    private String pushType;
    private boolean isNotificationAgreement;
    private boolean isAdAgreement;
    private boolean isNightAdAgreement;
    private String timezoneId;
    private String country;
    private String language;
    private String uid;
    private String token;
    private Date updateDateTime;
    private Date adAgreementDateTime;
    private Date nightAdAgreementDateTime;

    /**
     * 푸시 서비스 타입
     */
    public String getPushType() {
        return pushType;
    }

    /**
     * 푸시 수신 동의 여부
     */
    public boolean isNotificationAgreement() {
        return isNotificationAgreement;
    }

    /**
     * 광고성 푸시 수신 동의 여부
     */
    public boolean isAdAgreement() {
        return isAdAgreement;
    }

    /**
     * 야간 광고성 푸시 수신 동의 여부
     */
    public boolean isNightAdAgreement() {
        return isNightAdAgreement;
    }

    /**
     * 현재 타임존 정보
     */
    public String getTimezoneId() {
        return timezoneId;
    }

    /**
     * 국가 정보
     */
    public String getCountry() {
        return country;
    }

    /**
     * 언어 코드
     */
    public String getLanguage() {
        return language;
    }

    /**
     * Push 토큰의 유니크 키
     */
    public String getUid() {
        return uid;
    }

    /**
     * 토큰 정보
     */
    public String getToken() {
        return token;
    }

    /**
     * 토큰이 갱신된 일시
     */
    public Date getUpdateDateTime() {
        return updateDateTime;
    }

    /**
     * 광고성 푸시 수신 동의 변경 일시
     */
    public Date getAdAgreementDateTime() {
        return adAgreementDateTime;
    }

    /**
     * 야간 광고성 수신 동의 변경 일시
     */
    public Date getNightAdAgreementDateTime() {
        return nightAdAgreementDateTime;
    }

    /**
     * Keys of the query result map; each one has the same name as its field.
     */
    static final class MapKeys {
        static final String PUSH_TYPE = "pushType";
        static final String NOTIFICATION_AGREEMENT = "isNotificationAgreement";
        static final String AD_AGREEMENT = "isAdAgreement";
        static final String NIGHT_AD_AGREEMENT = "isNightAdAgreement";
        static final String TIMEZONE_ID = "timezoneId";
        static final String COUNTRY = "country";
        static final String LANGUAGE = "language";
        static final String UID = "uid";
        static final String TOKEN = "token";
        static final String UPDATE_DATE_TIME = "updateDateTime";
        static final String AD_AGREEMENT_DATE_TIME = "adAgreementDateTime";
        static final String NIGHT_AD_AGREEMENT_DATE_TIME = "nightAdAgreementDateTime";

        private MapKeys() { }
    }

    /**
     * @param map 조회 API 조회 결과 취득 데이터
     */
    static TokenInfo from(Map<String, Object> map) {
        // A null map, as when the provider fails to give a token, gives null. PushSdk.query passes
        // that null on as the result's token info.
        if (map == null) {
            return null;
        }
        TokenInfo tokenInfo = new TokenInfo();
        // Each cast assumes the type of the server value; a value of another type, such as a
        // number for pushType, makes the cast throw ClassCastException.
        tokenInfo.pushType = (String) map.get(MapKeys.PUSH_TYPE);
        // The agreement flags stay false when their keys are absent, as in the empty map of a
        // successful query that holds no token.
        if (map.containsKey(MapKeys.NOTIFICATION_AGREEMENT)) {
            // The value is unboxed after the cast, so a present key must hold a Boolean. Example:
            // a map with only isAdAgreement true gives isAdAgreement true and leaves the other two
            // flags false.
            tokenInfo.isNotificationAgreement = (Boolean) map.get(MapKeys.NOTIFICATION_AGREEMENT);
        }
        if (map.containsKey(MapKeys.AD_AGREEMENT)) {
            tokenInfo.isAdAgreement = (Boolean) map.get(MapKeys.AD_AGREEMENT);
        }
        if (map.containsKey(MapKeys.NIGHT_AD_AGREEMENT)) {
            tokenInfo.isNightAdAgreement = (Boolean) map.get(MapKeys.NIGHT_AD_AGREEMENT);
        }
        tokenInfo.timezoneId = (String) map.get(MapKeys.TIMEZONE_ID);
        tokenInfo.country = (String) map.get(MapKeys.COUNTRY);
        tokenInfo.language = (String) map.get(MapKeys.LANGUAGE);
        tokenInfo.uid = (String) map.get(MapKeys.UID);
        tokenInfo.token = (String) map.get(MapKeys.TOKEN);

        final String updateDateTime = (String) map.get(MapKeys.UPDATE_DATE_TIME);
        final String adAgreementDateTime = (String) map.get(MapKeys.AD_AGREEMENT_DATE_TIME);
        final String nightAdAgreementDateTime = (String) map.get(MapKeys.NIGHT_AD_AGREEMENT_DATE_TIME);

        // updateDateTime is parsed even when it is absent. The two agreement dates are parsed only
        // when their strings are present, and otherwise stay null.
        tokenInfo.updateDateTime = DateUtils.parseDate(updateDateTime);
        if (adAgreementDateTime != null) {
            tokenInfo.adAgreementDateTime = DateUtils.parseDate(adAgreementDateTime);
        }
        if (nightAdAgreementDateTime != null) {
            tokenInfo.nightAdAgreementDateTime = DateUtils.parseDate(nightAdAgreementDateTime);
        }

        return tokenInfo;
    }

    @Override
    public String toString() {
        // Lists every field, the raw token included.
        return "{" +
                "pushType='" + pushType + '\'' +
                ", isNotificationAgreement=" + isNotificationAgreement +
                ", isAdAgreement=" + isAdAgreement +
                ", isNightAdAgreement=" + isNightAdAgreement +
                ", timezoneId='" + timezoneId + '\'' +
                ", country='" + country + '\'' +
                ", language='" + language + '\'' +
                ", uid='" + uid + '\'' +
                ", token='" + token + '\'' +
                ", updateDateTime=" + updateDateTime +
                ", adAgreementDateTime=" + adAgreementDateTime +
                ", nightAdAgreementDateTime=" + nightAdAgreementDateTime +
                '}';
    }
}
