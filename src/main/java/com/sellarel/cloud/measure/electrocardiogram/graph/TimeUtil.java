/*
 * Converts elapsed milliseconds to and from a packed int time code, and formats timestamps and
 * durations as text.
 */
package com.sellarel.cloud.measure.electrocardiogram.graph;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间操作的静态工具包。
 */
public class TimeUtil {

    public static int encodeTimeCode(long timemillis) {
        // The top 16 bits hold half-minute units, the next 8 hold seconds within that half minute,
        // and the low 8 hold 4 ms units. For example, 65,432 ms encodes as 2, 5 and 108, and
        // decodes back to 65,432. Remainders under 4 ms are lost.
        int minu = (int) (timemillis / (30 * 1000));
        int sec = (int) (timemillis % (30 * 1000) / 1000);
        int millis = (int) ((timemillis % 1000) / 4);  
        int timecode = (minu & 0xFFFF) << 16 | (sec & 0xFF) << 8 | (millis & 0xFF);
        return timecode;
    }
    
    public static long decodeTimeCode(int timeCode){
    	return  ((timeCode >> 16) & 0xFFFF) * 30 * 1000 +
                ((timeCode >> 8) & 0xFF) * 1000 +
                 (timeCode & 0xFF) * 4;
    }

    public static String formatDateTime(long millis) {
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        return formatter.format(new Date(millis));
    }

    public static String formatDateTimeCompact(long millis) {
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yy_MM_dd_HH_mm_ss");
        return formatter.format(new Date(millis));
    }

    public static String formatTimeOfDay(long millis) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        return formatter.format(new Date(millis));
    }
    
    public static String formatDuration(long millis) {
    	// Hours do not wrap at 24, so 90,061,000 ms formats as 25:01:01.
    	long seconds = millis/1000;
    	int hour = (int)(seconds / 3600);
    	int minu = (int)(seconds%3600)/60;
    	int sec = (int)(seconds%60);
    	return String.format("%02d:%02d:%02d", hour, minu, sec);
    }
}
