package com.sellarel.framework.util;

/**
 * Checks of values.
 */
public final class ValidateUtils {

    private ValidateUtils() {
    }

    /**
     * Null, or text with nothing in it.
     */
    public static boolean isEmpty(Object value) {
        return value == null || String.valueOf(value).trim().isEmpty();
    }
}
