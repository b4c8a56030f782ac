package com.sellarel.framework.util;

/**
 * Checks of arguments.
 */
public final class CheckListHelper {

    private CheckListHelper() {
    }

    /**
     * The value, which must not be null.
     */
    public static <T> T checkNotNull(T value, String name) {
        if (value == null) {
            throw new NullPointerException(name + " must not be null");
        }
        return value;
    }
}
