/*
 * Wraps a long used as a paging bound, with next and previous steps held between 0 and
 * Long.MAX_VALUE - 1. The static helpers treat a missing lower bound as the maximum and a missing
 * upper bound as 0.
 */
package com.sellarel.framework.data.range;

/**
 * 分页数据的首尾定位表示类。<br/>
 * <p>
 * 该类定义了向前取标记和向后取标记两个操作<br/>
 * 前标记用于查返回列表之前的数据。<br/>
 * 后标记用于查返回列表之后的数据。<br/>
 * 前后标记的具体数值用于定位从数据库的哪一端开始取数据。
 * </p>
 * 
 */
public class RangeValue implements PagingItem<RangeValue> {

	private Long value;

	public RangeValue() {

	}

	public RangeValue(long value) {
		this.value = Long.valueOf(value);
	}

	@Override
	public int compareTo(Object another) {
		return compareValue((RangeValue) another);
	}

	public int compareValue(RangeValue another) {
		// Any RangeValue compares greater than null.
		if (another == null)
			return 1;
		return value.compareTo(another.value);
	}

	@Override
	public RangeValue previous() {
		return previousValue();
	}

	@Override
	public RangeValue next() {
		return nextValue();
	}

	/**
	 * @return the value
	 */
	public long getValue() {
		return value;
	}

	public static long lowerBoundOf(DataQuery<RangeValue> query) {
		// A null query, or one without a lower bound, yields Long.MAX_VALUE; upperBoundOf yields 0
		// in the same cases.
		return null == query || null == query.lower() ? RangeValue.maxValue()
				: query.lower().getValue();
	}

	public static long upperBoundOf(DataQuery<RangeValue> query) {
		return null == query || null == query.upper() ? RangeValue.minValue()
				: query.upper().getValue();
	}

	/**
	 * 对自身调用next一个属于自己数据类型的对象。<br/>
	 * 
	 * @return 下一级记录标记
	 */
	public RangeValue nextValue() {
		// Clamps before adding one, so the sum cannot overflow: for Long.MAX_VALUE, min gives
		// MAX_VALUE - 2 and the result is MAX_VALUE - 1.
		return new RangeValue(Math.min(value.longValue(),
				RangeValue.maxValue() - 2) + 1);
	}

	/**
	 * 对自身调用previous一个属于自己数据类型的对象。<br/>
	 * 
	 * @return 上一级记录标记
	 */
	public RangeValue previousValue() {
		// Never drops below 0: a value of 0 gives max(-1, 0) = 0, and 5 gives 4.
		return new RangeValue(Math.max(value.longValue() - 1,
				RangeValue.minValue()));
	}

	/**
	 * 用于向上查询到最大的标记。
	 * 
	 * @return 返回最大值
	 */
	public static long maxValue() {
		return Long.MAX_VALUE;
	}

	/**
	 * 用于向下查询到最低的标记。
	 * 
	 * @return 返回最小值
	 */
	public static long minValue() {
		return 0;
	}

}
