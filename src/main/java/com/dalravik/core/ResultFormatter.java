/*
 * Turns a status byte's two nibbles into display text, and shows an error only when the high
 * nibble is nonzero.
 */
package com.dalravik.core;

/**
 * 把应答状态字节的低、高半字节写成文字。
 */
public class ResultFormatter {
	/** low 为状态 (0-15)，high 为未移位的高半字节（错误码 << 4）。 */
	public static String format(short low, short high) {
		String text = "状态:" + low;
		if (high != 0) {
			text += ",错误:" + (high >> 4);
		}
		return text;
	}
}
