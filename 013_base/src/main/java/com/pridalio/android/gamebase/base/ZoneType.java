package com.pridalio.android.gamebase.base;

/**
 * 서버 Zone 타입.
 */
public class ZoneType {
    public static final String ALPHA = "alpha";
    public static final String BETA = "beta";
    public static final String REAL = "real";

    public static boolean isValid(String zoneType) {
        return Utility.containsStringInClass(ZoneType.class.getName(), zoneType);
    }

    public static boolean isAlpha(String zoneType) {
        return ALPHA.equalsIgnoreCase(zoneType);
    }
}
