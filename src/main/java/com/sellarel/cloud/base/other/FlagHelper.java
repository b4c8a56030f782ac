package com.sellarel.cloud.base.other;

/**
 * An account's flags: one switch per bit of an int (bit 0: the voice guide after a measurement).
 */
public final class FlagHelper {

    private FlagHelper() {
    }

    /**
     * Whether the bit at the position is set in the flags.
     */
    public static boolean getSetValueInFlag(int flags, int position) {
        return (flags & (1 << position)) != 0;
    }
}
