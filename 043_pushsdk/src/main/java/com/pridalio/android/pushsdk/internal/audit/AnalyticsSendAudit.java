package com.pridalio.android.pushsdk.internal.audit;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.pushsdk.util.JsonUtils;
import com.pridalio.android.pushsdk.util.StringUtils;

import org.json.JSONObject;

/**
 * Audit of sending one analytics event, normally built through Builder. Builder fills the event,
 * message ID, request body and response body.
 */
public final class AnalyticsSendAudit extends AuditRecord {
    /**
     * 전송 성공 로그 메시지 포맷.
     */
    private static final String successMessageFormat = "Successfully sent event: %s";

    /**
     * 전송 실패 로그 메시지 포맷.
     */
    private static final String failureMessageFormat = "Failed to send event: %s";

    /**
     * 이벤트명.
     */
    private String eventName;

    public AnalyticsSendAudit(Context context, String appKey) {
        // No device token or user ID for analytics records.
        super(context, null, appKey, null, AuditLogType.ANALYTICS);
    }

    private void setEventInfo(String pushMessageId, String eventName) {
        // Kept in a field as well as the payload, because the success and failure bodies are
        // formatted from it.
        this.eventName = eventName;
        putValue(AuditLogKeys.eventKey, this.eventName);
        putValue(AuditLogKeys.messageIdKey, pushMessageId);
    }

    /**
     * Both bodies are stored as JSON strings. The request body must not be null; a failure with no
     * answer has no response body, and the field is then left out.
     */
    private void setRequestBody(JSONObject payloadBody) {
        putValue(AuditLogKeys.requestBodyKey, payloadBody.toString());
    }

    private void setResponseBody(JSONObject responseBody) {
        putValue(AuditLogKeys.responseBodyKey, responseBody != null ? responseBody.toString() : null);
    }

    /**
     * Shortcut for the Builder constructor. The message ID is later read from paramsJsonString.
     */
    public static Builder create(@NonNull Context context, @NonNull String appKey,
                                 @NonNull String eventName, @NonNull String paramsJsonString,
                                 @NonNull JSONObject requestBody) {
        return new Builder(context, appKey, eventName, paramsJsonString, requestBody);
    }

    @Override
    protected String getSuccessMessage() {
        return String.format(successMessageFormat, eventName != null ? eventName : "(null)");
    }

    @Nullable
    @Override
    protected String getFailureMessage() {
        // A null event name prints as "(null)", e.g. "Failed to send event: (null)".
        return String.format(failureMessageFormat, eventName != null ? eventName : "(null)");
    }

    /**
     * {@link AnalyticsSendAudit} 빌더.
     *
     */
    public static final class Builder {
        /**
         * 컨텍스트.
         */
        private Context context;

        /**
         * 앱 키.
         */
        private String appKey;

        /**
         * 이벤트명.
         */
        private String eventName;

        /**
         * 페이로드 문자열.
         */
        private String paramsJsonString;

        /**
         * 요청 바디.
         */
        private JSONObject requestBody;

        /**
         * 응답 바디.
         */
        public JSONObject responseBody;

        /**
         * 에러 이벤트.
         */
        public Throwable error;

        /**
         * {@link AnalyticsSendAudit} 빌더 생성자.
         *
         * @param context 컨텍스트
         * @param appKey 앱 키
         * @param eventName 이벤트명
         * @param paramsJsonString 파라미터 문자열
         * @param requestBody 요청 바디
         */
        public Builder(@NonNull Context context, @NonNull String appKey,
                       @NonNull String eventName, @NonNull String paramsJsonString,
                       @NonNull JSONObject requestBody) {
            this.context = context;
            this.appKey = appKey;
            this.eventName = eventName;
            this.paramsJsonString = paramsJsonString;
            this.requestBody = requestBody;
        }

        /**
         * 응답 바디 설정.
         *
         * @param responseBody 응답 바디
         * @return 빌더 반환
         */
        private Builder setResponseBody(JSONObject responseBody) {
            this.responseBody = responseBody;
            return this;
        }

        /**
         * 에러 설정.
         *
         * @param error 에러
         * @return 빌더 반환
         */
        private Builder setError(Throwable error) {
            this.error = error;
            return this;
        }

        /**
         * {@link AnalyticsSendAudit} 생성 후 반환.
         *
         * @return {@link AnalyticsSendAudit}
         */
        public AnalyticsSendAudit build() {
            AnalyticsSendAudit analyticsSendAudit = new AnalyticsSendAudit(context, appKey);
            // If getMessageId yields null, the messageId field is omitted.
            analyticsSendAudit.setEventInfo(JsonUtils.getMessageId(paramsJsonString), eventName);
            analyticsSendAudit.setRequestBody(requestBody);
            analyticsSendAudit.setResponseBody(responseBody);
            // With an error, errorMessage holds its full stack trace. Without one, the field is
            // absent.
            if (error != null) {
                analyticsSendAudit.setErrorMessage(StringUtils.getStackTraceString(error));
            }

            return analyticsSendAudit;
        }
    }
}
