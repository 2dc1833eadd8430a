package com.pridalio.android.pushsdk.internal.audit;

/**
 * Written as the payload's logLevel value. AuditLogSender always sends ERROR.
 */
public enum AuditLogLevel {
    /**
     * 로그 레벨을 디버그로 설정.
     */
    DEBUG,

    /**
     * 로그 레벨을 에러로 설정.
     */
    ERROR,
}
