package com.sellarel.cloud.measure.electrocardiogram1Channel.util;

/**
 * Look-ups in the second and minute flag arrays of the ECG history map (true: the data is there).
 */
public final class BoolArrayUtils {

	private BoolArrayUtils() {
	}

	/** The first index holding value, or -1. */
	public static int firstIndex(boolean[] flags, boolean value) {
		for (int i = 0; i < flags.length; i++) {
			if (flags[i] == value) {
				return i;
			}
		}
		return -1;
	}

	/** The last index holding value, or -1. */
	public static int lastIndex(boolean[] flags, boolean value) {
		for (int i = flags.length - 1; i >= 0; i--) {
			if (flags[i] == value) {
				return i;
			}
		}
		return -1;
	}

	/** Whether value occurs at all: with false, whether the stretch still has a gap. */
	public static boolean isComplete(boolean[] flags, boolean value) {
		return firstIndex(flags, value) >= 0;
	}
}
