/*
 * Holds the adapter build number string that AuthPayco logs during initialize.
 */
package com.pridalio.android.gamebase.auth.payco;

public class AuthAdapterVersion {
    public static final String BUILD = "1.1.3.3";
}
