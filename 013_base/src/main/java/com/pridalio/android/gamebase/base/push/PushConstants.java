/*
 * Key names for the app key, user id and activity entries used by push.
 */
package com.pridalio.android.gamebase.base.push;

public class PushConstants {

    public static final String TCPUSH_INNER_KEY_APPKEY                          = "appKey";

    public static final String TCPUSH_INNER_KEY_USERID                          = "uid";

    public static final String TCPUSH_INNER_KEY_ACTIVITY                        = "activity";
}
