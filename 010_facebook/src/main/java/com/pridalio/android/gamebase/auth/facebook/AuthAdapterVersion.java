/*
 * Holds the adapter build string, logged when the Facebook provider initializes.
 */
package com.pridalio.android.gamebase.auth.facebook;

public class AuthAdapterVersion {
    public static final String BUILD = "1.1.3";
}
