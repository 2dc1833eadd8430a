/*
 * Holds the adapter's build version string, which AuthGoogle logs during initialize.
 */
package com.pridalio.android.gamebase.auth.google;

public class AuthAdapterVersion {
    public static final String BUILD = "1.1.3";
}
