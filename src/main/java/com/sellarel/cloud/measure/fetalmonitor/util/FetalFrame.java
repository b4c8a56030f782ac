/*
 * Holds one fetal monitor sample as public fields, keeping bit 3 of the original flags in
 * flagBit3.
 */
package com.sellarel.cloud.measure.fetalmonitor.util;

public class FetalFrame {
	public FetalFrame() {
		flagBit3 = 0;
	}

	/**
	 * flagBit3 is read before bit 2 may be set: flags 9 (1001b) gives flagBit3 1, and with enabled
	 * nonzero flags becomes 13 (1101b).
	 */
	public FetalFrame(int duration, int rate, int toco, int flags, int move,
			int enabled) {
		flagBit3 = 0;
		this.duration = duration;
		this.rate = rate;
		this.toco = toco;
		this.flags = flags;
		this.move = move;
		this.enabled = enabled;
		flagBit3 = this.flags >> 3 & 1;
		if (enabled == 0) {

		} else {
			// enabled 非 0 时，将 flags 中值为 4 的位置 1
			this.flags = (this.flags) & (~4) | 4;
		}
	}

	public int duration;
	public int rate;
	public int toco;
	public int flags;
	public int move;
	public int flagBit3;
	public int enabled;
	private final int limit = 1000;

}
