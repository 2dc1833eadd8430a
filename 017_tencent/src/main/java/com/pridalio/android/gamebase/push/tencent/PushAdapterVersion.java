/*
 * Holds the push adapter build string that PushTencentAdapter.init logs.
 */
package com.pridalio.android.gamebase.push.tencent;

/**
 * Push Adapter Version.
 *
 */
public class PushAdapterVersion {
    public static final String BUILD = "1.1.3.2";
}
