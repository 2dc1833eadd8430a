/*
 * Audit record for registering a device with the push server, typed REGISTER and seeded from
 * PushParams with the device token and user id. Callers add the old token and the request and
 * response bodies as they become known. The success and failure texts are fixed strings.
 */
package com.pridalio.android.pushsdk.internal.audit;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.pushsdk.PushParams;

import org.json.JSONObject;

public final class PushRegisterAudit extends AuditRecord {
    /**
     * 푸시 서버 등록 성공 메시지 문자열.
     */
    private static final String pushRegisterSuccessMessage = "Successfully registered with push server";

    /**
     * 푸시 서버 등록 실패 메시지 문자열.
     */
    private static final String pushRegisterFailureMessage = "Failed to register with push server";

    /**
     * PushParams를 이용하는 생성자.
     *
     * @param pushParams 푸시 파라미터
     * @param deviceToken 디바이스 토큰
     */
    public PushRegisterAudit(PushParams pushParams, String deviceToken) {
        super(pushParams.getContext(), deviceToken, pushParams.getAppKey(),
                pushParams.getUserId(), AuditLogType.REGISTER);
    }

    /**
     * 이전 디바이스 토큰 설정.
     *
     * @param deviceToken 디바이스 토큰
     */
    public void setOldToken(@Nullable String deviceToken) {
        // TextUtils.isEmpty covers both null and "", so a null or empty old token adds no oldToken
        // key.
        if (!TextUtils.isEmpty(deviceToken)) {
            putValue(AuditLogKeys.oldTokenKey, deviceToken);
        }
    }

    public void setRequestBody(@NonNull JSONObject requestBody) {
        // Bodies are stored as serialized JSON text under their keys, not as nested objects.
        putValue(AuditLogKeys.requestBodyKey, requestBody.toString());
    }

    public void setResponseBody(@NonNull JSONObject responseBody) {
        putValue(AuditLogKeys.responseBodyKey, responseBody.toString());
    }

    @Override
    protected String getSuccessMessage() {
        return pushRegisterSuccessMessage;
    }

    @Nullable
    @Override
    protected String getFailureMessage() {
        return pushRegisterFailureMessage;
    }
}
