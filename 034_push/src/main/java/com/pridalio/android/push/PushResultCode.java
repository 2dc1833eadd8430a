package com.pridalio.android.push;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * PushResultCode is a collection of result codes of ToastPush.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface PushResultCode {
    /**
     * Success
     */
    int OK = 0;
    /**
     * Not initialized ToastPush SDK. Call ToastPush#initialize(...)
     */
    int NOT_INITIALIZE = 100;

    /**
     * Push provider SDK error. Check provider SDK.
     */
    int PROVIDER_SDK_ERROR = 101;

    /**
     * User is not registered to token. Log in first.
     */
    int USER_ID_NOT_REGISTERED = 102;

    /**
     * Bad or unsupported push type
     */
    int UNSUPPORTED_PUSH_TYPE = 103;

    /**
     * API server error
     */
    int API_SERVER_ERROR = 104;

    /**
     * Not yet registered token
     */
    int TOKEN_NOT_REGISTERED = 105;

    /**
     * Invalid parameter
     */
    int INVALID_PARAMETER = 106;
}
