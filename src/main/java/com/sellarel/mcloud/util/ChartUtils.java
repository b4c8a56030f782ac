/*
 * Helpers for time-based charts. Period.fromDays maps a day count to a Period, getPeriodMillis
 * gives a step length for it, interpolate maps a value between two matched scales, and
 * getNextDayBoundary gives the last minute of today.
 */
package com.sellarel.mcloud.util;

import java.util.Calendar;

public class ChartUtils {

    /**
     * Day gives 4 h (14,400,000 ms), Week one day, Week_two two days and Month five days. A null
     * period throws NullPointerException at the switch.
     */
    public static double getPeriodMillis(Period period) {
        switch (period) {
            case Day:
                return 4 * 3600 * 1000;
            case Week:
                return 86400 * 1000;
            case Week_two:
                return 86400 * 1000 * 2;
            case Month:
                return 86400 * 1000 * 5;
            default:
                return 4 * 3600 * 1000;
        }
    }

    public static double interpolate(double origins[], double destinations[], double x) {
        if (origins == null || destinations == null || origins.length == 0 || destinations.length == 0) {
            throw new NullPointerException();
        }
        if (origins.length != destinations.length) {
            throw new IllegalArgumentException(
                    "the origin length must be equal with destinations' length");
        }
        // Values at or beyond either end of destinations clamp to the matching end of origins, so
        // there is no extrapolation. The segment search assumes destinations are ascending.
        if(x >= destinations[destinations.length - 1]){
            return origins[origins.length - 1];
        }
        if(x <= destinations[0]){
            return origins[0];
        }
        // Here x lies strictly inside the range, so the segment index is at least 1. Example:
        // destinations {0,10,20}, origins {100,200,300} and x=15 give index 2, f0=10, f1=20,
        // g0=200, g1=300 and a result of 250.
        double f0 = destinations[findSegmentIndex(destinations, x) - 1];
        double f1 = destinations[findSegmentIndex(destinations, x)];
        double g0 = origins[findSegmentIndex(destinations, x) - 1];
        double g1 = origins[findSegmentIndex(destinations, x)];
        return g0 + (x - f0) * (g1 - g0) / (f1 - f0);
    }

    /**
     * Returns the first index whose value is at least stature, or 0 when no value is.
     */
    private static int findSegmentIndex(double f[], double stature) {
        if (f == null || f.length == 0) {
            throw new NullPointerException();
        }
        for (int i = 0; i < f.length; i++) {
            if (f[i] >= stature) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 获取当天23时59分的时间，单位毫秒
     */
    public static long getNextDayBoundary() {
        // Moves to tomorrow, clears the time to midnight, then steps back one minute, which gives
        // today at 23:59:00.000 in the default time zone.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.add(Calendar.MINUTE, -1);
        return c.getTimeInMillis();
    }

    public enum Period {
        Day, Week, Week_two, Month;

        /**
         * Only 30, 14, 7 and 1 have their own periods; any other count falls back to Day.
         */
        public static Period fromDays(int days) {
            switch (days) {
                case 30:
                    return Month;
                case 14:
                    return Week_two;
                case 7:
                    return Week;
                case 1:
                    return Day;
                default:
                    return Day;
            }
        }

    }

}
