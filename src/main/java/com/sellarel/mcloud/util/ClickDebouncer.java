/*
 * Detects repeated taps on one control within an interval, using static state shared by all
 * callers.
 */
package com.sellarel.mcloud.util;

/**
 * 快速两次点击判断
 */
public class ClickDebouncer {

    private static long interval = 1000; // 时间间隔，
    private static long lastClickTime;
    private static int lastKey = -1; // 记录快速点击的控件对应标识


    public static boolean isRapidClick(int key) {
        return isRapidClick(key, interval);
    }

    public static boolean isRapidClick(int key, long interval) { // 判断是否为双击
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime; // 记录两次点击的间隔
        // A repeat tap also refreshes the time, so steady fast tapping keeps returning true.
        if (lastKey == key && lastClickTime > 0 && timeD < interval) {
            lastClickTime = time;
            return true;
        }
        lastClickTime = time; // 刷新时间
        lastKey = key; // 记录快速点击的控件标识
        return false;
    }

}
