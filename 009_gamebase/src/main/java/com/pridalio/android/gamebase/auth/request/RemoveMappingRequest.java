/*
 * Builds the removeMapping request, which unlinks one identity provider from a user. The provider
 * name is sent under the idPCode parameter, and, as in LogoutRequest, the access token appears in
 * both the header and the parameters.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.base.Validate;

/**
 * removeMapping 호출을 위한 WebSocket Request 를 나타내는 클래스입니다.
 */
public final class RemoveMappingRequest extends AuthRequest {
    public static final String REMOVE_MAPPING_API_ID = "removeMapping";

    public RemoveMappingRequest(String providerName,
                                String userId,
                                String accessToken) {
        super(REMOVE_MAPPING_API_ID, accessToken);

        // All three values are checked with Validate after the super constructor has already set
        // the header.
        Validate.notNullOrEmpty(providerName, "providerName");
        Validate.notNullOrEmpty(userId, "userId");
        Validate.notNullOrEmpty(accessToken, "accessToken");

        putParameter("idPCode", providerName);
        putParameter("userId", userId);
        putParameter("accessToken", accessToken);
    }
}
