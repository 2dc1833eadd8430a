/*
 * Builds an ANALYTICS audit record for one event, with no device token or user id. Each setter
 * keeps its value in a field and also writes it into the inherited payload under the event,
 * messageId or payload key, and setEventDetails does all three at once. Because putValue skips
 * null values, setting a field to null leaves any earlier payload entry in place. Success and
 * failure bodies share one format.
 */
package com.pridalio.android.pushsdk.internal.audit;

import android.content.Context;
import android.support.annotation.Nullable;

import org.json.JSONObject;

public final class AnalyticsEventAudit extends AuditRecord {
    /**
     * 애널리틱스 이벤트 메시지 포맷.
     */
    private static final String eventMessageFormat = "Event has occurred: %s";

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
     * 메시지 아이디.
     */
    private String messageId;

    private AnalyticsEventAudit(Context context, String appKey) {
        super(context, null, appKey, null, AuditLogType.ANALYTICS);
        this.context = context;
        this.appKey = appKey;
    }

    private void setEventName(String name) {
        eventName = name;
        putValue(AuditLogKeys.eventKey, eventName);
    }

    private void setMessageId(String pushMessageId) {
        messageId = pushMessageId;
        putValue(AuditLogKeys.messageIdKey, messageId);
    }

    private void setPayload(JSONObject payloadBody) {
        putValue(AuditLogKeys.payloadKey, payloadBody.toString());
    }

    private Context getContext() {
        return context;
    }

    private String getAppKey() {
        return appKey;
    }

    private String getEventName() {
        return eventName;
    }

    private String getMessageId() {
        return messageId;
    }

    private void setEventDetails(String messageId, String eventName, JSONObject payload) {
        this.eventName = eventName;
        putValue(AuditLogKeys.eventKey, this.eventName);
        this.messageId = messageId;
        putValue(AuditLogKeys.messageIdKey, this.messageId);
        putValue(AuditLogKeys.payloadKey, payload.toString());
    }

    @Override
    protected String getSuccessMessage() {
        // A missing name prints as "(null)": eventName "opened" gives "Event has occurred:
        // opened", and null gives "Event has occurred: (null)". getFailureMessage yields the same
        // text.
        return String.format(eventMessageFormat, eventName != null ? eventName : "(null)");
    }

    @Nullable
    @Override
    protected String getFailureMessage() {
        return String.format(eventMessageFormat, eventName != null ? eventName : "(null)");
    }
}
