/*
 * Packs a millisecond time into an int as 30-second units, seconds within that unit and 4 ms
 * steps, and unpacks it again.
 */
package com.sellarel.mcloud.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @Description 时间压缩
 */
public class CompactTime {

    /**
     * 最短间隔是4ms
     *
     * @param time current time in millis
     * @return compacted time
     */
    public static int pack(long time) {
        // Only the low 16 bits of the 30-second count survive, so unpack returns the time modulo
        // about 22.7 days (65536 × 30 s), with milliseconds rounded down to a multiple of 4.
        int mins = (int) (time / 30000);
        int secs = (int) ((time % 30000) / 1000);
        int ms = (int) ((time % 1000)) / 4;

        return (mins & 0xffff) << 16 | (secs & 0xff) << 8 | (ms & 0xff);
    }

    public static String formatTime(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
        Date curDate = new Date(time);
        return formatter.format(curDate);
    }

    public static long unpack(int packedTime) {
        long mins = ((packedTime >> 16) & 0xffff) * 1000 * 30;
        long secs = ((packedTime >> 8) & 0xff) * 1000;
        long ms = (packedTime & 0xff) * 4;
        return mins + secs + ms;
    }

}
