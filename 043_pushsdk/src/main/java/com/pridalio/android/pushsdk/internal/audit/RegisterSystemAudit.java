/*
 * Audit record for registering with system notifications, typed REGISTER and seeded from
 * PushParams with the app key and user id. It passes no device token, so its payload has no
 * deviceToken key. Only the body text sets it apart from PushRegisterAudit.
 */
package com.pridalio.android.pushsdk.internal.audit;

import android.support.annotation.Nullable;

import com.pridalio.android.pushsdk.PushParams;

public final class RegisterSystemAudit extends AuditRecord {
    /**
     * 등록 성공 로그 문자열.
     */
    private static final String registerSuccessMessage = "Successfully registered with system notifications";

    /**
     * 등록 실패 로그 문자열.
     */
    private static final String registerFailureMessage = "Failed to register with system notifications";

    public RegisterSystemAudit(PushParams pushParams) {
        super(pushParams.getContext(), null, pushParams.getAppKey(), pushParams.getUserId(), AuditLogType.REGISTER);

    }

    @Override
    protected String getSuccessMessage() {
        return registerSuccessMessage;
    }

    @Nullable
    @Override
    protected String getFailureMessage() {
        return registerFailureMessage;
    }
}
