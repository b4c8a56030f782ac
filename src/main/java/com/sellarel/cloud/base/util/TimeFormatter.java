package com.sellarel.cloud.base.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times as the history lists show them. Measure times are seconds since 1970.
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    private static Date ofSeconds(long seconds) {
        return new Date(seconds * 1000L);
    }

    /**
     * Seconds as mm:ss, or HH:mm:ss from an hour on.
     */
    public static String format(long seconds) {
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long rest = seconds % 60;
        return hours > 0 ? String.format(Locale.CHINA, "%02d:%02d:%02d", hours, minutes, rest)
                : String.format(Locale.CHINA, "%02d:%02d", minutes, rest);
    }

    /**
     * The time of day of a measure time: HH:mm.
     */
    public static String formatHourMinute(long seconds) {
        return format(ofSeconds(seconds), "HH:mm");
    }

    /**
     * The day of a measure time: dd.
     */
    public static String formatDayOfMonth(long seconds) {
        return format(ofSeconds(seconds), "dd");
    }

    public static String formatClock(Date date) {
        return format(date, "HH:mm:ss");
    }

    public static String formatMonthDay(Date date) {
        return format(date, "MM/dd");
    }

    /**
     * The days from the first to the last measure time (seconds, as text): MM.dd-MM.dd.
     */
    public static String formatDayRange(String startSeconds, String endSeconds) {
        return format(ofSeconds(Long.parseLong(startSeconds)), "MM.dd") + "-"
                + format(ofSeconds(Long.parseLong(endSeconds)), "MM.dd");
    }

    /**
     * The first and the last second of the month (month from 1), in seconds since 1970.
     */
    public static long[] getMonthTimeRange(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        long start = calendar.getTimeInMillis() / 1000L;
        calendar.add(Calendar.MONTH, 1);
        return new long[]{start, calendar.getTimeInMillis() / 1000L - 1};
    }
}
