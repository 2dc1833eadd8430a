package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;

/**
 * A gateway request of the newer APIs (transfer account, analytics) that carries the access token
 * in its header like the other auth requests.
 */
public final class GatewayApiRequest extends AuthRequest {

    public GatewayApiRequest(String apiId, String accessToken) {
        super(apiId, accessToken);
    }

    /** Adds the IdP credential (idPInfo) and the device's member data, as idPLogin sends them. */
    public GatewayApiRequest putIdPLoginPayload(AuthProviderConfiguration configuration, AuthProviderCredential credential) {
        putPayload("idPInfo", newPayloadIdpInfo(configuration, credential));
        putPayload("member", newPayloadMember());
        return this;
    }
}
