/*
 * Formats epoch-millisecond timestamps for display and finds the start of a day, in the device's
 * default locale and time zone. The patterns are the ones the data classes use for their own
 * formatted dates, so a date reads the same on every screen.
 */
package com.zenrobex.android.usprogressing.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Utility class for formatting dates and finding day boundaries
 */
public class DateUtils {

    /**
     * Format a date in full, for example "Monday, March 2, 2026"
     */
    public static String formatDateFull(long timeInMillis) {
        return format("EEEE, MMMM d, yyyy", timeInMillis);
    }

    /**
     * Format a date briefly, for example "Mar 2, 2026"
     */
    public static String formatDateShort(long timeInMillis) {
        return format("MMM d, yyyy", timeInMillis);
    }

    /**
     * Format a time of day, for example "9:05 AM"
     */
    public static String formatTime(long timeInMillis) {
        return format("h:mm a", timeInMillis);
    }

    /**
     * Get local midnight of the day that holds the given time
     */
    public static long getStartOfDay(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static String format(String pattern, long timeInMillis) {
        // A new formatter each call, since SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeInMillis));
    }
}
