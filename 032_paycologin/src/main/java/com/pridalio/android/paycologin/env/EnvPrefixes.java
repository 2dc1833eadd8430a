/*
 * Supplies the prefixes put before the server domain for alpha and demo environments.
 */
package com.pridalio.android.paycologin.env;

class EnvPrefixes {
    static String getAlphaPrefix() {
        return "alpha-";
    }

    static String getDemoPrefix() {
        return "demo-";
    }
}
