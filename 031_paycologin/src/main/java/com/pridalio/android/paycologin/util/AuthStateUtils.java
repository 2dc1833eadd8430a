/*
 * Returns a new random UUID string of 36 characters, with hyphens, on each call.
 */
package com.pridalio.android.paycologin.util;

import android.support.annotation.NonNull;

import java.util.UUID;

public class AuthStateUtils {

    @NonNull
    public static String generateAuthState() {
        return UUID.randomUUID().toString();
    }

}
