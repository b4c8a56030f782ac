/*
 * Holds an inclusive pair of indices, as returned by DebugLog.findStuffingRange.
 */
package com.dalravik.common;

/**
 * 下标区间，两端都包含。
 */
public class IndexRange {
	public int start;
	public int end;

	public IndexRange(int start, int end) {
		this.start = start;
		this.end = end;
	}
}
