/*
 * Declares the source labels an audit entry can carry: SDK, MOBILL, GOOGLE, ONESTORE or GALAXY,
 * each equal to its field name.
 */
package com.pridalio.android.iap.audit;

public class IapAuditSource {
    public static final String SDK = "SDK";
    public static final String MOBILL = "MOBILL";
    public static final String GOOGLE = "GOOGLE";
    public static final String ONESTORE = "ONESTORE";
    public static final String GALAXY = "GALAXY";
}
