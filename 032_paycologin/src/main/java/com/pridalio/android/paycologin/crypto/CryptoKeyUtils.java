package com.pridalio.android.paycologin.crypto;

/**
 * The password from which PaycoLoginCrypto derives the preference key (PBKDF2 with a per-value salt).
 */
class CryptoKeyUtils {

    private static final String KEY = "com.pridalio.android.paycologin.preference";

    String getKey() {
        return KEY;
    }
}
