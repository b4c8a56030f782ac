package com.sellarel.mcloud.data.bean.dbtable;

import com.j256.ormlite.field.DatabaseField;
import com.sellarel.framework.data.bean.BaseIdDatabaseObject;

/**
 * One judging rule: the ranges of the first and second value and the abnormal level a record
 * within them gets, as RuleMatcher reads them (0 leaves a bound open; see RuleMatcher for how a
 * kind combines its two ranges).
 */
public class Rule extends BaseIdDatabaseObject<Integer> {

	private static final long serialVersionUID = 1L;

	@DatabaseField(columnName = "min1")
	private Float min1;

	@DatabaseField(columnName = "max1")
	private Float max1;

	@DatabaseField(columnName = "min2")
	private Float min2;

	@DatabaseField(columnName = "max2")
	private Float max2;

	@DatabaseField(columnName = "state")
	private Integer state;

	public Float getMin1() {
		return min1 == null ? 0f : min1;
	}

	public Float getMax1() {
		return max1 == null ? 0f : max1;
	}

	public Float getMin2() {
		return min2 == null ? 0f : min2;
	}

	public Float getMax2() {
		return max2 == null ? 0f : max2;
	}

	public Integer getState() {
		return state;
	}
}
