/*
 * Builds the addMapping request, which links another identity provider account to an existing
 * user. The AuthRequest constructor runs first and sets the access token header. This constructor
 * then adds the userId and forcing parameters, plus the idPInfo and member payloads built by
 * AuthRequest's static helpers.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;

/**
 * addMapping 호출을 위한 WebSocket Request 를 나타내는 클래스입니다.
 */
public final class AddMappingRequest extends AuthRequest {
    public static final String ADD_MAPPING_API_ID = "addMapping";

    public AddMappingRequest(String userId,
                             String accessToken,
                             boolean forcing,
                             AuthProviderConfiguration authConfiguration,
                             AuthProviderCredential authCredential) {
        super(ADD_MAPPING_API_ID, accessToken);

        // userId is checked only after the super constructor has already set the header.
        Validate.notNullOrEmpty(userId, "userId");

        putParameter("userId", userId);
        putParameter("forcing", forcing);

        putPayload("idPInfo", newPayloadIdpInfo(authConfiguration, authCredential));
        putPayload("member", newPayloadMember());
    }
}
