package com.sellarel.mcloud.util;

/**
 * How wide a voice message shows: wider for longer clips, within limits.
 */
public final class VoiceLengthUtil {

    private static final int MIN_WIDTH_DP = 60;
    private static final int MAX_WIDTH_DP = 200;
    private static final int DP_PER_SECOND = 4;

    private VoiceLengthUtil() {
    }

    /**
     * The width in dp for a clip of the given milliseconds.
     */
    public static int getWidth(long lengthMillis) {
        long width = MIN_WIDTH_DP + lengthMillis / 1000L * DP_PER_SECOND;
        return (int) Math.min(MAX_WIDTH_DP, width);
    }
}
