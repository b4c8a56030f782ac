package com.sellarel.framework.data.range;

/**
 * A page request: items between two marks (either may be open), at most limit of them. As
 * RangeValue reads it, lower is the mark to page down from (the highest value wanted) and upper the
 * mark to page up from (the lowest value wanted).
 */
public class DataQuery<R> {

	private R lower;

	private R upper;

	private int limit = 20;

	public DataQuery() {
	}

	public DataQuery(R lower, R upper, int limit) {
		this.lower = lower;
		this.upper = upper;
		this.limit = limit;
	}

	public R lower() {
		return lower;
	}

	public R upper() {
		return upper;
	}

	/** The highest value wanted (the lower mark), or null. */
	public R getMax() {
		return lower;
	}

	/** The lowest value wanted (the upper mark), or null. */
	public R getMin() {
		return upper;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}
}
