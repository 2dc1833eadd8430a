/*
 * Holds the adapter build string, which init() logs at startup.
 */
package com.pridalio.android.gamebase.push.fcm;

public class PushAdapterVersion {
    public static final String BUILD = "1.1.3.2";
}
