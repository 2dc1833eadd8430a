package com.pridalio.android.paycologin.auth;

/**
 * The auth flows: login or service agreement.
 */
public enum  AuthActionType {
    LOGIN,
    SERVICE_AGREEMENT;
}
