/*
 * Converts between epoch times, calendar fields and text for display and parsing. Shared
 * SimpleDateFormat constants, many of them aliases of one instance, are used under a lock on that
 * instance. Methods taking a pattern string build a fresh formatter on each call instead.
 * Overloads of one name can read different units: format(long) reads seconds but format(int)
 * milliseconds, and formatDuration(long) milliseconds but formatDuration(int) seconds, so the
 * static type at the call site picks the meaning. Calendars and formatters use the device's
 * default time zone.
 */
package com.sellarel.framework.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and times as the app shows, parses and counts them. Measure times are seconds since
 * 1970 (the single-argument formatters take them so); durations and plain timestamps are
 * milliseconds. The *_PATTERN constants are patterns, the *_FORMAT ones formats.
 */
public final class DateUtils {

    public static final long SECOND_IN_MILLIS = 1000L;
    public static final long MINUTE_IN_MILLIS = 60 * SECOND_IN_MILLIS;
    public static final long HOUR_IN_MILLIS = 60 * MINUTE_IN_MILLIS;
    /**
     * 86 400 000; DAY_IN_MILLIS / SECOND_IN_MILLIS, used below, gives the 86 400 seconds of a day.
     */
    public static final long DAY_IN_MILLIS = 24 * HOUR_IN_MILLIS;

    public static final String DATE_PATTERN = "yyyy-MM-dd";
    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm";
    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static final String TIME_PATTERN = "HH:mm";
    public static final String YEAR_MONTH_PATTERN = "yyyy-MM";
    public static final String MEASURE_TIME_PATTERN = "yyyy-MM-dd HH:mm";
    public static final String PATTERN_DATE_TIME = DATE_TIME_PATTERN;
    public static final String PATTERN_TIME = TIME_PATTERN;
    public static final String PATTERN_YEAR_MONTH = YEAR_MONTH_PATTERN;
    public static final String PATTERN_MONTH_DISPLAY = "yyyy年MM月";

    /**
     * Each format(...) call here makes one instance; the later names assigned an existing constant
     * are aliases of that same instance, so they share its lock, and a setting changed on one,
     * such as its time zone, changes all of them.
     */
    public static final SimpleDateFormat DATE_FORMAT = format(DATE_PATTERN);
    public static final SimpleDateFormat DATE_TIME_FORMAT = format(DATE_TIME_PATTERN);
    public static final SimpleDateFormat DEFAULT_FORMAT = format(DEFAULT_PATTERN);
    public static final SimpleDateFormat TIME_FORMAT = format(TIME_PATTERN);
    public static final SimpleDateFormat YEAR_MONTH_FORMAT = format(YEAR_MONTH_PATTERN);
    public static final SimpleDateFormat FORMAT_YEAR_MONTH = YEAR_MONTH_FORMAT;
    public static final SimpleDateFormat MEASURE_TIME_FORMAT = format(MEASURE_TIME_PATTERN);
    public static final SimpleDateFormat FORMAT_MEASURE_TIME = MEASURE_TIME_FORMAT;
    public static final SimpleDateFormat FORMAT_FETAL_MEASURE_TIME = DEFAULT_FORMAT;
    public static final SimpleDateFormat FORMAT_MINUTE = DATE_TIME_FORMAT;
    public static final SimpleDateFormat FORMAT_DATE = DATE_FORMAT;
    public static final SimpleDateFormat FORMAT_REPORT_DATE = format(PATTERN_MONTH_DISPLAY);
    public static final SimpleDateFormat MONTH_DISPLAY_FORMAT = FORMAT_REPORT_DATE;
    public static final SimpleDateFormat DAY_FORMAT = format("MM-dd");
    public static final SimpleDateFormat DISPLAY_FORMAT = DATE_TIME_FORMAT;
    public static final SimpleDateFormat DISPLAY_DATE_FORMAT = format("MM月dd日");
    public static final SimpleDateFormat DISPLAY_TIME_FORMAT = DATE_TIME_FORMAT;
    public static final SimpleDateFormat PARSE_FORMAT = DEFAULT_FORMAT;
    public static final SimpleDateFormat PARSE_TIME_FORMAT = DEFAULT_FORMAT;
    public static final SimpleDateFormat SHARE_DATE_FORMAT = DATE_FORMAT;
    public static final SimpleDateFormat LAST_UPDATE_FORMAT = format("MM-dd HH:mm");
    /** The archive's value dates: yyyyMMddHHmmss. */
    public static final SimpleDateFormat VALUE_DATE_FORMAT = format("yyyyMMddHHmmss");
    public static final SimpleDateFormat INPUT_FORMAT = VALUE_DATE_FORMAT;
    public static final SimpleDateFormat valueFormat = VALUE_DATE_FORMAT;
    public static final SimpleDateFormat OUTPUT_FORMAT = DATE_FORMAT;
    public static final SimpleDateFormat displayFormat = DATE_FORMAT;
    public static final SimpleDateFormat dateFormat = DATE_FORMAT;

    private DateUtils() {
    }

    private static SimpleDateFormat format(String pattern) {
        // A fixed locale keeps the text independent of the device's language setting; each call
        // returns a new, unshared formatter.
        return new SimpleDateFormat(pattern, Locale.CHINA);
    }

    private static long secondsToMillis(long seconds) {
        // Seconds times 1000; each measure-time formatter below goes through this.
        return seconds * SECOND_IN_MILLIS;
    }

    // ---- milliseconds with a pattern or a format

    public static String format(long millis, String pattern) {
        // A fresh formatter per call, so no lock is needed.
        return format(pattern).format(new Date(millis));
    }

    public static String format(long millis, SimpleDateFormat format) {
        // SimpleDateFormat keeps mutable calendar state while it works, so two threads using a
        // shared constant at once could mix results; locking the instance serialises its use and
        // that of its aliases.
        synchronized (format) {
            return format.format(new Date(millis));
        }
    }

    public static String format(Date date) {
        // Null gives null; otherwise the full yyyy-MM-dd HH:mm:ss.
        return date == null ? null : format(date.getTime(), DEFAULT_PATTERN);
    }

    public static String formatDate(long millis, String pattern) {
        return format(millis, pattern);
    }

    public static String formatDate(long millis, SimpleDateFormat format) {
        return format(millis, format);
    }

    public static String formatTime(long millis, String pattern) {
        return format(millis, pattern);
    }

    public static String formatTime(long millis, SimpleDateFormat format) {
        return format(millis, format);
    }

    public static String formatMillis(long millis, String pattern) {
        return format(millis, pattern);
    }

    public static String formatNow(String pattern) {
        return format(System.currentTimeMillis(), pattern);
    }

    /**
     * Today as yyyy-MM-dd.
     */
    public static String today() {
        return format(System.currentTimeMillis(), DATE_FORMAT);
    }

    /**
     * Milliseconds since 1970 as a timestamp (yyyy-MM-dd HH:mm).
     */
    public static String formatTimestamp(long millis) {
        return format(millis, DATE_TIME_FORMAT);
    }

    public static String formatChatTime(long millis) {
        // Today shows only HH:mm; any other day, even yesterday evening, shows yyyy-MM-dd HH:mm.
        return format(millis, isSameDay(millis, System.currentTimeMillis()) ? TIME_FORMAT : DATE_TIME_FORMAT);
    }

    /**
     * The time of a message: the hour today, else the day.
     */
    public static String formatMessageTime(long millis) {
        return format(millis, isSameDay(millis, System.currentTimeMillis()) ? TIME_FORMAT : DATE_FORMAT);
    }

    private static boolean isSameDay(long a, long b) {
        // Compares the yyyy-MM-dd texts in the local zone, so two times a minute apart across
        // midnight are different days; each format call locks DATE_FORMAT on its own.
        return format(a, DATE_FORMAT).equals(format(b, DATE_FORMAT));
    }

    // ---- measure times (seconds since 1970)

    public static String format(Long seconds) {
        // The boxed overload lets a null measure time give null instead of failing on unboxing;
        // e.g. 60 is formatted as 60 000 ms.
        return seconds == null ? null : format(secondsToMillis(seconds), DATE_TIME_FORMAT);
    }

    public static String format(long seconds) {
        // Only a long argument reaches this seconds overload; an int picks format(int), which
        // reads milliseconds of a duration, so format(90000) gives 01:30 while format(90000L)
        // gives a date and time.
        return format(secondsToMillis(seconds), DATE_TIME_FORMAT);
    }

    public static String formatDateTime(long seconds) {
        return format(secondsToMillis(seconds), DATE_TIME_FORMAT);
    }

    public static String formatTime(long seconds) {
        // Same rule as format: formatTime(long) reads seconds as a date and time, while
        // formatTime(int) reads milliseconds as mm:ss.
        return format(secondsToMillis(seconds), DATE_TIME_FORMAT);
    }

    public static String formatDate(long seconds) {
        return format(secondsToMillis(seconds), DATE_FORMAT);
    }

    public static String getDateString(long seconds) {
        return format(secondsToMillis(seconds), DATE_TIME_FORMAT);
    }

    public static String formatTimestampSeconds(long seconds) {
        return format(secondsToMillis(seconds), DATE_TIME_FORMAT);
    }

    public static String formatDay(double seconds) {
        // The cast drops any fraction, e.g. 86400.9 counts as 86400 seconds, before the local
        // yyyyMMdd is formed.
        return format(secondsToMillis((long) seconds), "yyyyMMdd");
    }

    public static String formatYYYYMMDD(double seconds) {
        return formatDay(seconds);
    }

    public static String formatYYYYMMDD(long millis) {
        // This overload reads milliseconds, while the double one reads seconds; an int or long
        // argument picks this one.
        return format(millis, "yyyyMMdd");
    }

    public static String toYYYYMMDD(double seconds) {
        return formatDay(seconds);
    }

    /**
     * The x-axis value of a measure time: its day, counted from 1970, as a fraction.
     */
    public static double toAxisValue(Long seconds) {
        // Divides by 86 400, so 129 600 seconds give 1.5; null is placed at 0.
        return seconds == null ? 0 : seconds / (double) (DAY_IN_MILLIS / SECOND_IN_MILLIS);
    }

    /**
     * The number of whole days from the start to the end of "start-end" (two measure times).
     */
    public static int parseRangeLength(String range) {
        // Splitting on every hyphen needs each bound to be a plain non-negative number; fewer than
        // two parts throw ArrayIndexOutOfBoundsException, and non-digits throw
        // NumberFormatException.
        String[] bounds = range.split("-");
        long start = Long.parseLong(bounds[0].trim());
        long end = Long.parseLong(bounds[1].trim());
        // Integer division drops a partial day: "0-129600" gives 1.
        return (int) ((end - start) / (DAY_IN_MILLIS / SECOND_IN_MILLIS));
    }

    // ---- durations (milliseconds)

    /**
     * A duration as mm:ss.
     */
    public static String format(int millis) {
        // Counts whole seconds only: 1999 ms gives 1 s, shown as 00:01.
        return formatSeconds(millis / 1000);
    }

    public static String formatTime(int millis) {
        return format(millis);
    }

    public static String formatDuration(long millis) {
        // Reads milliseconds, while formatDuration(int) reads seconds: 90000 as a long gives
        // 01:30, as an int 1500:00.
        return formatSeconds((int) (millis / 1000));
    }

    public static String formatDuration(int seconds) {
        return formatSeconds(seconds);
    }

    /**
     * Seconds as mm:ss.
     */
    public static String formatSeconds(int seconds) {
        // Minutes are neither capped at 59 nor turned into hours: 125 gives 02:05 and 6000 gives
        // 100:00.
        return toTwoDigits(seconds / 60) + ":" + toTwoDigits(seconds % 60);
    }

    public static String toTwoDigits(int value) {
        // Adds one zero below 10: 7 gives 07, while 123 stays 123.
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    public static String formatTimeField(String value) {
        // Trims before parsing, so " 5" gives 05; non-numeric text throws NumberFormatException.
        return toTwoDigits(Integer.parseInt(value.trim()));
    }

    // ---- counts

    /**
     * A count of measurements; nothing counted shows 0.
     */
    public static String formatCount(String count) {
        return count == null || count.isEmpty() ? "0" : count;
    }

    public static String formatTimes(String count) {
        return formatCount(count);
    }

    public static String formatSumTimes(String count) {
        return formatCount(count);
    }

    /**
     * The number with at most the given digits after the point, or none when it is whole and
     * keepZeros is false.
     */
    public static String formatDecimal(String number, boolean keepZeros, int digits) {
        // HALF_UP with 2 digits rounds 2.345 to 2.35; with keepZeros false, 2.50 becomes 2.5 and
        // 2.00 becomes 2, and toPlainString keeps 100 from showing as 1E+2 after stripping. Text
        // that is no number throws NumberFormatException, and null throws NullPointerException.
        BigDecimal value = new BigDecimal(number).setScale(digits, RoundingMode.HALF_UP);
        return keepZeros ? value.toPlainString() : value.stripTrailingZeros().toPlainString();
    }

    // ---- parsing

    public static Date parse(String text, String pattern) {
        return parse(text, format(pattern));
    }

    public static Date parse(String text, SimpleDateFormat format) {
        // Null text gives null without touching the formatter.
        if (text == null) {
            return null;
        }
        try {
            // Locked for the same reason as formatting; text that does not match gives null
            // instead of an exception, so callers must check for null.
            synchronized (format) {
                return format.parse(text);
            }
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date parseDate(String text, String pattern) {
        return parse(text, pattern);
    }

    public static Date parseDate(String text, SimpleDateFormat format) {
        return parse(text, format);
    }

    /**
     * The millisecond time cut to the format's precision.
     */
    public static Date toDate(long millis, SimpleDateFormat format) {
        // Formatting then parsing back drops what the format lacks: with DATE_FORMAT the result is
        // local midnight of that day, with DATE_TIME_FORMAT the start of that minute. Each step
        // locks the format separately.
        return parse(format(millis, format), format);
    }

    public static Date toFormattedDate(long millis, SimpleDateFormat format) {
        return toDate(millis, format);
    }

    public static Calendar parseDateToCalendar(String text) {
        Calendar calendar = Calendar.getInstance();
        Date date = parse(text, DATE_PATTERN);
        // Null or unparsable text leaves the calendar at the current moment instead of failing.
        if (date != null) {
            calendar.setTime(date);
        }
        return calendar;
    }

    // ---- months (year-month text such as "2020-3")

    /**
     * The month's name as two digits, e.g. 3 gives "03".
     */
    public static String formatMonth(int month) {
        return toTwoDigits(month);
    }

    public static String toMonthString(int month) {
        return formatMonth(month);
    }

    /**
     * The first second of the month, in seconds since 1970.
     */
    public static long getMonthStart(String yearMonth) {
        Calendar calendar = monthOf(yearMonth);
        // The local midnight of day 1, with the milliseconds divided down to whole seconds.
        return calendar.getTimeInMillis() / SECOND_IN_MILLIS;
    }

    /**
     * The last second of the month, in seconds since 1970.
     */
    public static long getMonthEnd(String yearMonth) {
        Calendar calendar = monthOf(yearMonth);
        calendar.add(Calendar.MONTH, 1);
        // Adding one month and then subtracting one second lands on 23:59:59 of the month's last
        // day, whatever its length; December rolls into the next year.
        return calendar.getTimeInMillis() / SECOND_IN_MILLIS - 1;
    }

    public static long monthStartOf(String yearMonth) {
        return getMonthStart(yearMonth);
    }

    public static long monthEndOf(String yearMonth) {
        return getMonthEnd(yearMonth);
    }

    private static Calendar monthOf(String yearMonth) {
        String[] parts = yearMonth.split("-");
        Calendar calendar = Calendar.getInstance();
        // getInstance filled in the current time, and clear() zeroes the hour, minute, second and
        // millisecond; without it, the month start would carry the time of day of the call.
        calendar.clear();
        // The text's month counts from 1 and Calendar's from 0, hence the minus 1; text with no
        // hyphen throws ArrayIndexOutOfBoundsException.
        calendar.set(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()) - 1, 1);
        return calendar;
    }

    public static int getDaysOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        // getActualMaximum counts the real days, so February gives 28 or 29 by year.
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static int getDaysOfMonth(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        // The month that holds the moment in the local zone.
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    // ---- the calendar now

    public static int getCurrentYear() {
        // Each getter reads a new Calendar, so separate calls such as getHour then getMinute may
        // straddle a change of minute.
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * The current month, from 0 (January).
     */
    public static int getCurrentMonth() {
        return Calendar.getInstance().get(Calendar.MONTH);
    }

    public static int getYear() {
        return getCurrentYear();
    }

    public static int getMonth() {
        return getCurrentMonth();
    }

    public static int getDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    public static int getHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinute() {
        return Calendar.getInstance().get(Calendar.MINUTE);
    }

    public static int getSecond() {
        return Calendar.getInstance().get(Calendar.SECOND);
    }

    /**
     * Today's weekday, from 1 (Sunday) to 7.
     */
    public static int getDayOfWeek() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    /**
     * The milliseconds of a date and time (month from 1).
     */
    public static long toMillis(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // The month from 1 becomes Calendar's 0-based month, and clear() zeroes the milliseconds,
        // so equal arguments give equal results. Out-of-range fields roll over because Calendar is
        // lenient by default, e.g. minute 60 becomes the next hour.
        calendar.set(year, month - 1, day, hour, minute, second);
        return calendar.getTimeInMillis();
    }

    public static long toTimestamp(int year, int month, int day, int hour, int minute, int second) {
        return toMillis(year, month, day, hour, minute, second);
    }

    /**
     * Year, month (from 1), day, hour and minute of the milliseconds.
     */
    public static int[] getTimeFields(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        // The month plus 1 matches toMillis, so toMillis with these fields and second 0 gives the
        // time cut to the minute.
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)};
    }

    // ---- ages

    /**
     * Full years from the birthday to today.
     */
    public static int getAge(Date birthday) {
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // Takes a year off while this year's birthday is still ahead: for someone born on the
        // 15th, on the 14th of the same month the age is one less than the year difference.
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    public static int calculateAge(Date birthday) {
        return getAge(birthday);
    }
}
