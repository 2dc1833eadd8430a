package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Why and until when the member is banned ("ban" of a refused login's answer).
 */
public class BanInfo extends ValueObject {
    String userId;
    String banType;
    long beginDate;
    long endDate;
    String message;
    String csInfo;

    public String getUserId() {
        return userId;
    }

    public String getMessage() {
        return message;
    }

    public long getEndDate() {
        return endDate;
    }
}
