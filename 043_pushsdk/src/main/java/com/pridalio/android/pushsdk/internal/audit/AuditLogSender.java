/*
 * Posts a finished audit record to the log collector. Every record, whatever its subclass, is
 * stamped ERROR and given its failure body before the POST. The request runs with a 15-second
 * timeout, and its outcome is only logged, never returned to the caller.
 */
package com.pridalio.android.pushsdk.internal.audit;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import com.pridalio.android.pushsdk.http.HttpRequest;
import com.pridalio.android.pushsdk.http.HttpResponse;
import com.pridalio.android.pushsdk.http.ResponseListener;
import com.pridalio.android.pushsdk.internal.PushLogger;

public final class AuditLogSender {
    /**
     * 감사 로그 수집기 주소.
     */
    private static final String logUrl = "https://api-logncrash.cloud.pridalio.com/v2/log";

    private AuditLogSender() { }

    /**
     * 감사 로그를 전송한다.
     *
     * @param auditRecord 감사 로그 레코드
     */
    public static void send(AuditRecord auditRecord) {
        // Both calls write into the payload, so they must come before the payload is handed to the
        // request.
        auditRecord.setLogLevel(AuditLogLevel.ERROR);

        auditRecord.applyFailure();

        HttpRequest request = new HttpRequest(logUrl, TimeUnit.SECONDS, 15d);
        request.post(auditRecord.payload, new ResponseListener() {
            @Override
            public void onResponse(HttpResponse.ResponseHeader header, JSONObject response) {
                PushLogger.debug("audit,success,isSuccessful=" + header.successful);
            }

            @Override
            public void onError(int responseCode, Throwable error) {
                PushLogger.errorWithThrowable("audit,failure"
                        + ",exception=" + error.getMessage(), error);
            }
        });
    }
}
