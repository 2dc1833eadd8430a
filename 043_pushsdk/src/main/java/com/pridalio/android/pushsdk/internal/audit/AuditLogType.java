package com.pridalio.android.pushsdk.internal.audit;

/**
 * Written by name into the payload's logType field.
 */
public enum AuditLogType {
    /**
     * 등록 로그 타입.
     */
    REGISTER,

    /**
     * 조회 로그 타입.
     */
    QUERY,

    /**
     * 애널리틱스 로그 타입.
     */
    ANALYTICS,
}
