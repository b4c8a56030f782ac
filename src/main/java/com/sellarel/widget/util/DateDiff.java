package com.sellarel.widget.util;

import java.util.Calendar;
import java.util.Date;

public class DateDiff {

    /**
     * Gives whole months plus a day fraction capped at 30/30. Fields 1, 2 and 5 are YEAR, MONTH
     * (0-based) and DAY_OF_MONTH. A day difference below zero borrows the length of the month
     * before the end month, and at least the start day: Jan 31 to Mar 1 gives 1 month 1 day = 1.033,
     * Feb 27 to Mar 2, 2025 gives 3 days and the end day, 0.133.
     */
    public static double monthsBetween(Date date1, Date date2) {
        Calendar m_calendar = Calendar.getInstance();
        m_calendar.setTime(date1);
        int beginYear = m_calendar.get(Calendar.YEAR);
        int beginMonth = m_calendar.get(Calendar.MONTH);
        int beginDay = m_calendar.get(Calendar.DAY_OF_MONTH);
        m_calendar = Calendar.getInstance();
        m_calendar.setTime(date2);
        int endYear = m_calendar.get(Calendar.YEAR);
        int endMonth = m_calendar.get(Calendar.MONTH);
        int endDay = m_calendar.get(Calendar.DAY_OF_MONTH);
        int absYear = endYear - beginYear;
        int absMonth = endMonth - beginMonth;
        int absDay = endDay - beginDay;

        // Same year and month, or a short step across a month or year boundary, also counts the
        // end day. Mar 5 to Mar 20 gives 16 days.
        boolean isAddOne = false;
        if ((absYear == 1 && absMonth == -11 && absDay < 0)
                || (absYear == 0 && absMonth == 1 && absDay < 0)
                || (absYear == 0 && absMonth == 0)) {
            isAddOne = true;
        }

        if (absDay < 0) {
            absMonth -= 1;
            m_calendar.add(Calendar.MONTH, -1);
            // The previous month's length; a start day past its end counts from that end.
            absDay += Math.max(m_calendar.getActualMaximum(Calendar.DATE), beginDay);
        }
        if (absMonth < 0) {
            absMonth += 12;
            absYear -= 1;
        }

        if (isAddOne) {
            absDay += 1;
        }
        double monthResult = 0;

        monthResult += absYear * 12;
        monthResult += absMonth;
        monthResult += (absDay <= 30 ? absDay : 30) / 30.0;

        return monthResult;
    }

    /**
     * Uses the same calendar difference as monthsBetween. Months add /12, and days, capped at 30,
     * add /365.
     */
    public static double yearsBetween(Date date1, Date date2) {
        Calendar m_calendar = Calendar.getInstance();
        m_calendar.setTime(date1);
        int beginYear = m_calendar.get(Calendar.YEAR);
        int beginMonth = m_calendar.get(Calendar.MONTH);
        int beginDay = m_calendar.get(Calendar.DAY_OF_MONTH);
        m_calendar = Calendar.getInstance();
        m_calendar.setTime(date2);
        int endYear = m_calendar.get(Calendar.YEAR);
        int endMonth = m_calendar.get(Calendar.MONTH);
        int endDay = m_calendar.get(Calendar.DAY_OF_MONTH);
        int absYear = endYear - beginYear;
        int absMonth = endMonth - beginMonth;
        int absDay = endDay - beginDay;

        boolean isAddOne = false;
        if ((absYear == 1 && absMonth == -11 && absDay < 0)
                || (absYear == 0 && absMonth == 1 && absDay < 0)
                || (absYear == 0 && absMonth == 0)) {
            isAddOne = true;
        }

        if (absDay < 0) {
            absMonth -= 1;
            m_calendar.add(Calendar.MONTH, -1);
            absDay += Math.max(m_calendar.getActualMaximum(Calendar.DATE), beginDay);
        }
        if (absMonth < 0) {
            absMonth += 12;
            absYear -= 1;
        }

        if (isAddOne) {
            absDay += 1;
        }
        double yearResult = 0;

        yearResult += absYear;
        yearResult += absMonth / 12.0;
        yearResult += (absDay <= 30 ? absDay : 30) / 365.0;

        return yearResult;
    }
}
