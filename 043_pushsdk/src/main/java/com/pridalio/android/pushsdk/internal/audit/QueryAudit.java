/*
 * Audit record for a query to the push server, typed QUERY and seeded from PushParams with the
 * device token and user id. The request URL is written during construction, and the response body
 * can be added later as JSON text.
 */
package com.pridalio.android.pushsdk.internal.audit;

import android.support.annotation.Nullable;

import com.pridalio.android.pushsdk.PushParams;

import org.json.JSONObject;

public final class QueryAudit extends AuditRecord {
    /**
     * 조회 성공 로그 문자열.
     */
    private static final String querySuccessMessage = "Successfully queried to push server";

    /**
     * 조회 실패 로그 문자열.
     */
    private static final String queryFailureMessage = "Failed to query to push server";

    /**
     * QueryAudit 생성자.
     *
     * @param pushParams 푸시 파라미터
     * @param deviceToken 디바이스 토큰
     * @param queryUrl 조회 URL
     */
    public QueryAudit(PushParams pushParams, String deviceToken, String queryUrl) {
        super(pushParams.getContext(), deviceToken, pushParams.getAppKey(),
                pushParams.getUserId(), AuditLogType.QUERY);
        // A null queryUrl leaves the requestUrl key out, since putValue skips null values.
        setRequestUrl(queryUrl);
    }

    private void setRequestUrl(String queryUrl) {
        putValue(AuditLogKeys.requestUrlKey, queryUrl);
    }

    /**
     * Stored as the string form of the object. A later call replaces the earlier value.
     */
    public void setResponseBody(JSONObject responseBody) {
        putValue(AuditLogKeys.responseBodyKey, responseBody.toString());
    }

    @Override
    protected String getSuccessMessage() {
        return querySuccessMessage;
    }

    @Nullable
    @Override
    protected String getFailureMessage() {
        return queryFailureMessage;
    }
}
