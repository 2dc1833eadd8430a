package com.pridalio.android.pushsdk.internal.audit;

/**
 * Field names of the audit JSON payload sent to the log collector, so renaming a value changes
 * what is sent. AuditRecord sets the common keys. The request, response, token, event and payload
 * keys are set only by the subclasses that use them.
 */
public final class AuditLogKeys {
    /**
     * 프로젝트 이름 키.
     */
    public static final String projectNameKey = "projectName";

    /**
     * 프로젝트 버전 키.
     */
    public static final String projectVersionKey = "projectVersion";

    /**
     * 로그 버전 키.
     */
    public static final String logVersionKey = "logVersion";

    /**
     * 로그 출처 키.
     */
    public static final String logSourceKey = "logSource";

    /**
     * 로그 타입 키.
     */
    public static final String logTypeKey = "logType";

    /**
     * 로그 레벨 키.
     */
    public static final String logLevelKey = "logLevel";

    /**
     * 바디 키.
     */
    public static final String bodyKey = "body";

    /**
     * OS 이름 키.
     */
    public static final String osKey = "os";

    /**
     * OS 버전 키.
     */
    public static final String osVersionKey = "osVersion";

    /**
     * 통신사 정보 키.
     */
    public static final String carrierKey = "carrier";

    /**
     * 국가 코드 키.
     */
    public static final String countryCodeKey = "countryCode";

    /**
     * 언어 코드 키.
     */
    public static final String languageCodeKey = "languageCode";

    /**
     * 디바이스 모델명 키.
     */
    public static final String deviceModelKey = "deviceModel";

    /**
     * 디바이스 ID 키.
     */
    public static final String deviceIdKey = "deviceId";

    /**
     * 디바이스 토큰 키.
     */
    public static final String deviceTokenKey = "deviceToken";

    /**
     * 앱 ID 키.
     */
    public static final String appIdKey = "appId";

    /**
     * 앱 키 키.
     */
    public static final String appKeyKey = "appKey";

    /**
     * 사용자 ID 키.
     */
    public static final String userIdKey = "userId";

    /**
     * 에러 메시지 키.
     */
    public static final String errorMessageKey = "errorMessage";

    /**
     * 요청 URL 키.
     */
    public static final String requestUrlKey = "requestUrl";

    /**
     * 요청 바디 키.
     */
    public static final String requestBodyKey = "requestBody";

    /**
     * 응답 바디 키.
     */
    public static final String responseBodyKey = "responseBody";

    /**
     * 이전 토큰 키.
     */
    public static final String oldTokenKey = "oldToken";

    /**
     * 이벤트명 키.
     */
    public static final String eventKey = "event";

    /**
     * 메시지 아이디 키.
     */
    public static final String messageIdKey = "messageId";

    /**
     * 페이로드 키.
     */
    public static final String payloadKey = "payload";

    /**
     * Constants only; not instantiable.
     */
    private AuditLogKeys() { }
}
