package com.sellarel.framework.util;

import android.os.SystemClock;

/**
 * Tells taps that come too fast after the last one.
 */
public final class ClickGuard {

    private static final long MIN_INTERVAL_MS = 800;
    private static long lastClick;

    private ClickGuard() {
    }

    /**
     * Whether this tap came within 800 ms of the last one that counted.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClick != 0 && now - lastClick < MIN_INTERVAL_MS) {
            return true;
        }
        lastClick = now;
        return false;
    }
}
