package com.pridalio.android.pushsdk.util;

/**
 * The utility for examining and formatting strings.
 *
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Returns true if the string is null or has zero length after trimming.
     *
     * @param str the string to be examined
     * @return true if str is null or zero length after trimming
     */
    public static boolean isBlank(String str) {
        // trim drops every character at or below U+0020, so a string made only of control
        // characters is also blank.
        return str == null || str.trim().length() <= 0;
    }

    /**
     * Returns string for stack trace.
     *
     * @param e Exception to format
     * @return exception string
     */
    @SuppressWarnings("JavaDoc")
    public static String getStackTraceString(Throwable e) {
        // Returns "(null)" for a missing throwable or stack trace.
        if (e == null) {
            return "(null)";
        }

        StringBuilder stackTraceString = new StringBuilder();

        StackTraceElement[] stackTraces = e.getStackTrace();
        if (stackTraces == null) {
            return "(null)";
        }

        // Only frames are listed. The message and causes are not included. The first frame has no
        // "at " prefix.
        for (int i = 0; i < stackTraces.length; ++i) {
            if (i == 0) {
                stackTraceString.append(stackTraces[i].toString()).append("\n");
            } else {
                stackTraceString.append("at ").append(stackTraces[i].toString()).append("\n");
            }
        }

        return stackTraceString.toString();
    }

}
