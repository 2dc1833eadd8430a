/*
 * Builds the idPLogin request from a provider configuration and credential. It passes no access
 * token, so AuthRequest sets no token header, and the request carries only the idPInfo and member
 * payloads.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;

/**
 * idPLogin 호출을 위한 WebSocket Request 를 나타내는 클래스입니다.
 */
public final class IdpLoginRequest extends AuthRequest {
    public static final String IDP_LOGIN_API_ID = "idPLogin";

    public IdpLoginRequest(AuthProviderConfiguration configuration,
                           AuthProviderCredential credential) {
        super(IDP_LOGIN_API_ID, null);

        putPayload("idPInfo", newPayloadIdpInfo(configuration, credential));
        putPayload("member", newPayloadMember());
    }
}
