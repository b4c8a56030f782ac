package com.sellarel.framework.util;

import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.FrameworkLog;

/**
 * Checks that hold in a correct run; in verbose mode a failed one is logged.
 */
public final class DebugUtils {

    private static final String TAG = "DebugUtils";

    private DebugUtils() {
    }

    /**
     * Logs the message when the condition does not hold.
     */
    public static void warn(boolean condition, String message) {
        if (!condition && FrameworkFlags.verboseMode) {
            FrameworkLog.logWarn(TAG, message);
        }
    }

    public static void assertTrue(boolean condition, String message) {
        warn(condition, message);
    }
}
