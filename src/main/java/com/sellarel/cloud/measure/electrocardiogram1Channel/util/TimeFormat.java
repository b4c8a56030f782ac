/*
 * Converts between a packed int time and milliseconds, and formats times and durations as text.
 * decodeTime and encodeTime are inverses for values whose fields fit their masks. The date format
 * methods use SimpleDateFormat in the default time zone.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间换算类
 */
public class TimeFormat {

    public static long decodeTime(int value) {
        // Bits 31-16 hold minutes, bits 15-8 seconds and bits 7-0 a count of 4 ms steps.
        // 0x00010203 gives 1*60*500 + 2*1000 + 3*4 = 32012.
        int minutes = (value >> 16) & 0xffff;
        int seconds = (value >> 8) & 0xff;
        int millis = value & 0xff;
        return minutes * 60 * 500 + seconds * 1000 + millis * 4;
    }

    public static int encodeTime(long mills) {
        // Uses the same 60*500 minute unit as decodeTime, so 32012 encodes back to 0x00010203.
        // Each field is masked, so minutes beyond 0xffff lose their high bits.
        int minutes = (int) (mills / (60 * 500));
        int seconds = (int) (mills % (60 * 500) / 1000);
        int togetherAfterMillsPs = (int) (mills % 1000) / 4;
        return ((minutes & 0xffff) << 16) | ((seconds & 0xff) << 8) | (togetherAfterMillsPs & 0xff);
    }

    public static String formatDateTime(long date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(date));
    }

    public static String formatDateTimeUnderscore(long date) {
        return new SimpleDateFormat("yy_MM_dd_HH_mm_ss").format(new Date(date));
    }

    public static String formatTime(long date) {
        return new SimpleDateFormat("HH:mm:ss").format(new Date(date));
    }


    public static String formatDuration(int seconds) {
        // Zero or negative gives an empty string; 3725 gives 1小时2分5秒.
        if (seconds <= 0)
            return "";
        else if (seconds < 60)
            return seconds + "秒";
        else if (seconds < 3600)
            return (seconds / 60) + "分" + (seconds % 60) + "秒";
        else
            return (seconds / 3600) + "小时" + (seconds % 3600 / 60) + "分" + (seconds % 60) + "秒";
    }

    public static String formatDateMinute(long date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(date));
    }

    public static String formatHourMinute(long date) {
        return new SimpleDateFormat("HH:mm").format(new Date(date));
    }

    public static String formatMinutes(int minutes) {
        // 45 gives 45分 and 125 gives 2小时5分.
        if (minutes < 60) {
            return minutes + "分";
        }
        return (minutes / 60) + "小时" + (minutes % 60) + "分";
    }

    public static String formatElapsed(long milliseconds) {
        long totalSeconds = milliseconds / 1000;
        int hrs = (int) (totalSeconds / 3600);
        int mins = (int) (totalSeconds % 3600) / 60;
        int secs = (int) (totalSeconds % 60);
        // Seconds are dropped once there is an hour: 3725000 ms gives 1小时2分, while 125000 gives
        // 2分5秒.
        if (hrs > 0)
            return String.format("%d小时%d分", hrs, mins);
        else
            return String.format("%d分%d秒", mins, secs);
    }
}
