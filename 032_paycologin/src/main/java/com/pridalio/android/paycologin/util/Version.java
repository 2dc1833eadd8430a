package com.pridalio.android.paycologin.util;

import com.pridalio.android.paycologin.EnvType;

/**
 * A dotted version such as "1.5.17", compared part by part as numbers ("1.0.10" > "1.0.2");
 * a missing part counts as 0.
 */
public class Version implements Comparable<Version> {

    private final int[] parts;

    public Version(String version) {
        String[] texts = version.trim().split("\\.");
        parts = new int[texts.length];
        for (int i = 0; i < texts.length; i++) {
            String digits = texts[i].replaceAll("\\D.*$", "");
            parts[i] = digits.isEmpty() ? 0 : Integer.parseInt(digits);
        }
    }

    @Override
    public int compareTo(Version other) {
        int length = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < length; i++) {
            int mine = i < parts.length ? parts[i] : 0;
            int theirs = i < other.parts.length ? other.parts[i] : 0;
            if (mine != theirs) {
                return mine < theirs ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * The sdkVersion value that the login page gets: the version alone for REAL, with the zone
     * appended otherwise ("1.5.17-demo").
     */
    public static String makeVersionAppendingByEnvType(String version, EnvType envType) {
        if (envType == null || envType == EnvType.REAL) {
            return version;
        }
        return version + "-" + envType.name().toLowerCase(java.util.Locale.US);
    }
}
