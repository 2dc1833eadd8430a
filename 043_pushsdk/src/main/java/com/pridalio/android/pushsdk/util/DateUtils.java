package com.pridalio.android.pushsdk.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This is the utility for simplifying the process of parsing a Date.
 *
 */
public final class DateUtils {

    private DateUtils() {
    }

    /**
     * Parses the date value contained in given string in the {@code yyyy-MM-dd'T'HH:mm:ss.SSSZZZ} format.
     * A colon in the time zone offset is accepted.
     *
     * @param dateStr formatted date string
     * @return parsed {@link java.util.Date}, or null if it cannot be parsed
     */
    public static Date parseDate(String dateStr) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZ", Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getDefault());
        Date parsedDate;
        try {
            // The pattern's zone field accepts "+0900" but not "+09:00". A timestamp with
            // milliseconds is 23 characters; adding "+09:00" makes 29, with the colon at index 26,
            // which is removed before parsing.
            if (dateStr.length() == 29 && dateStr.substring(26, 27).equals(":")) {
                dateStr = dateStr.substring(0, 26) + dateStr.substring(27);
            }
            // Only ParseException is mapped to null.
            parsedDate = dateFormat.parse(dateStr);
        } catch (ParseException e) {
            parsedDate = null;
        }

        return parsedDate;
    }

    /**
     * Formats a date in the {@code yyyy-MM-dd'T'HH:mm:ss.SSSZZZ} format with a colon in the time zone offset.
     *
     * @param date date to format
     * @return formatted date
     */
    public static String formatDate(Date date) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZ", Locale.US);
        dateFormat.setTimeZone(TimeZone.getDefault());
        String dateStvartBeforeRemoveTimeZoneColon = dateFormat.format(date);
        // Z formats the offset as "+0900", giving 28 characters. Inserting ":" at index 26
        // produces "+09:00".
        return dateStvartBeforeRemoveTimeZoneColon
                .substring(0, 26) + ":" + dateStvartBeforeRemoveTimeZoneColon.substring(26);
    }

}
