package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * 계정에 연동된 IdP 하나 (응답의 "member.authList" 항목).
 */
public class AuthMappingInfo extends ValueObject {
    String idPCode;
    String userId;

    public String getIdPCode() {
        return idPCode;
    }

    public String getUserId() {
        return userId;
    }
}
