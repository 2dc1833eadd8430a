package com.pridalio.android.util;

import java.util.TimeZone;

public final class TimeZoneUtil {

    private TimeZoneUtil() {
    }

    public static String getId() {
        return TimeZone.getDefault().getID();
    }
}
