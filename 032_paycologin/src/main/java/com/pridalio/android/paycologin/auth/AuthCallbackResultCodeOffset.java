/*
 * Maps auth outcomes to activity result codes. The code is 49942 plus a per-entry offset, or the
 * legacy code when the caller's SDK version is blank or not newer than 1.0.2, as judged by
 * Version.compareTo.
 */
package com.pridalio.android.paycologin.auth;

import com.pridalio.android.paycologin.util.StringUtils;
import com.pridalio.android.paycologin.util.Version;

public enum AuthCallbackResultCodeOffset {

    SIMPLE_ACCOUNT_FAIL(0, 200),
    LOGIN_FAIL(1, 201),
    AGREEMENT_SUCCESS(3, 203),
    VIEW_LOGOUT_SUCCESS(4, 204),
    VIEW_LOGOUT_FAIL(5, 205),
    ONETIME_SUCCESS(6,2000),
    ENV_MATCH_FAIL(9,2003);

    private static final int CALLBACK_RESPONSE_CODE_OFFSET = 49942;

    private final int offset;
    private final int oldResultCode;

    AuthCallbackResultCodeOffset(int off, int oldResultCode) {
        offset = off;
        this.oldResultCode = oldResultCode;
    }

    /**
     * For example, ENV_MATCH_FAIL gives 49942 + 9 = 49951. No entry uses offsets 2, 7 or 8.
     */
    public int toResultCode() {
        return CALLBACK_RESPONSE_CODE_OFFSET + offset;
    }

    public int getOldResultCode() {
        return this.oldResultCode;
    }

    // SDK versions up to 1.0.2 (or unknown) use the legacy result codes
    public int toResultCode(String paycoLoginSdkVersion) {
        // Blank input defaults to 1.0.2 and therefore returns the legacy code; for example,
        // ONETIME_SUCCESS gives 2000 instead of 49948.
        if (StringUtils.isBlank(paycoLoginSdkVersion)) {
            paycoLoginSdkVersion = "1.0.2";
        }

        final Version paramPaycoLoginSdkVersion = new Version(paycoLoginSdkVersion);
        final Version targetPaycoLoginSdkVersion = new Version("1.0.2");

        if (paramPaycoLoginSdkVersion.compareTo(targetPaycoLoginSdkVersion) <= 0) {
            return this.oldResultCode;
        }

        return CALLBACK_RESPONSE_CODE_OFFSET + offset;
    }
}
