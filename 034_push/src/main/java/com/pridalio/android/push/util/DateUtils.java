/*
 * Converts between Date and ISO 8601 text with millisecond precision. Parsing accepts either a
 * trailing Z or a numeric offset and returns null when the text does not match. Formatting always
 * writes a colon-separated offset in the device's default zone.
 */
package com.pridalio.android.push.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    private DateUtils() {
    }

    @Nullable
    public static Date dateFromIso8601String(@NonNull String dateText) {
        SimpleDateFormat dateFormat;
        if (dateText.endsWith("Z")) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        } else {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZ", Locale.ENGLISH);
        }
        // A trailing Z matches a literal in the pattern, so the zone must be fixed to UTC; a
        // numeric offset is read from the text itself.
        dateFormat.setTimeZone(dateText.endsWith("Z") ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault());

        try {
            // Strip the colon from a "+hh:mm" offset so that the "ZZZ" pattern can parse it
            if (dateText.length() == 29 && dateText.substring(26, 27).equals(":")) {
                dateText = dateText.substring(0, 26) + dateText.substring(27);
            }
            return dateFormat.parse(dateText);
        } catch (ParseException e) {
            return null;
        }
    }

    @NonNull
    public static String toStringFromUtcTime(Date date) {
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZ", Locale.ENGLISH);
        formatter.setTimeZone(TimeZone.getDefault());

        String timeDateString = formatter.format(date);
        // ZZZ writes +hhmm after the 23-character date-time, so inserting ':' at index 26 gives
        // +hh:mm and the 29-character form that the parser accepts.
        return timeDateString.substring(0, 26) + ":" + timeDateString.substring(26);
    }

}
