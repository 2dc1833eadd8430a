package com.pridalio.android.gamebase.auth.transfer.data;

/** Whether the caller (MANUAL) or the server (AUTO) chooses the renewed id/password. */
public enum RenewalModeType {
    MANUAL,
    AUTO
}
