package com.pridalio.android.pushsdk.annotations;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 *  An annotation that holds the push result codes, {@code PushSdk.ERROR_*}.
 */
@IntDef({
        PushResultCode.SUCCESS,
        PushResultCode.SYSTEM_FAIL,
        PushResultCode.NETWORK_FAIL,
        PushResultCode.SERVER_FAIL,
        PushResultCode.ALREADY_IN_PROGRESS,
        PushResultCode.INVALID_PARAMETERS,
        PushResultCode.PERMISSION_REQUIRED,
        PushResultCode.PARSE_JSON_FAIL
})
@Retention(RetentionPolicy.SOURCE)
public @interface PushResultCode {

    int SUCCESS = 0;
    int SYSTEM_FAIL = 1;
    int NETWORK_FAIL = 2;
    int SERVER_FAIL = 3;
    int ALREADY_IN_PROGRESS = 4;
    int INVALID_PARAMETERS = 5;
    int PERMISSION_REQUIRED = 6;
    int PARSE_JSON_FAIL = 7;
}
