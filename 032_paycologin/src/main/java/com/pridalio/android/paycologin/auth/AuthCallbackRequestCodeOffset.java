/*
 * Maps each auth flow to the request code used to start it. The code is a base of 41750 plus a
 * per-entry offset, or a legacy code when the caller's SDK version is not newer than 1.0.2, as
 * judged by Version.compareTo.
 */
package com.pridalio.android.paycologin.auth;

import com.pridalio.android.paycologin.util.StringUtils;
import com.pridalio.android.paycologin.util.Version;

public enum AuthCallbackRequestCodeOffset {

    LOGIN(0,100),
    AGREEMENT(2, 102),
    VIEW_LOGOUT(3, 103),
    ONETIME(4,1000);

    private static final int CALLBACK_REQUEST_CODE_OFFSET = 41750;

    private final int offset;
    private final int oldRequestCode;

    AuthCallbackRequestCodeOffset(int off, int oldRequestCode) {
        offset = off;
        this.oldRequestCode = oldRequestCode;
    }

    public int toRequestCode() {
        return CALLBACK_REQUEST_CODE_OFFSET + offset;
    }

    public int getOldRequestCode() {
        return this.oldRequestCode;
    }

    // SDK versions up to 1.0.2 (or unknown) use the legacy request codes
    public int toRequestCode(String paycoLoginSdkVersion) {
        // A blank version is treated as 1.0.2 and so takes the legacy branch. For example, LOGIN
        // returns 100 for null but 41750 for "1.5.17".
        if (StringUtils.isBlank(paycoLoginSdkVersion)) {
            paycoLoginSdkVersion = "1.0.2";
        }

        final Version paramPaycoLoginSdkVersion = new Version(paycoLoginSdkVersion);
        final Version targetPaycoLoginSdkVersion = new Version("1.0.2");

        if (paramPaycoLoginSdkVersion.compareTo(targetPaycoLoginSdkVersion) <= 0) {
            return this.oldRequestCode;
        }

        return CALLBACK_REQUEST_CODE_OFFSET + offset;
    }
}
