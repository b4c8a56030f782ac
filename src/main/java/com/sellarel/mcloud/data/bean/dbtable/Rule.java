package com.sellarel.mcloud.data.bean.dbtable;

import com.j256.ormlite.field.DatabaseField;
import com.sellarel.framework.data.bean.BaseIdDatabaseObject;

/**
 * One judging rule of a measurement kind: the ranges of the first and second value (0 leaves a
 * bound open) and the abnormal level a record within them gets.
 */
public class Rule extends BaseIdDatabaseObject<Integer> {

	private static final long serialVersionUID = 1L;

	/** The measurement kind ("bp", "oxy", "et", "bs"). */
	@DatabaseField(columnName = "type")
	private String type;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Float getMin1() {
		return min1 == null ? 0f : min1;
	}

	public void setMin1(Float min1) {
		this.min1 = min1;
	}

	public Float getMax1() {
		return max1 == null ? 0f : max1;
	}

	public void setMax1(Float max1) {
		this.max1 = max1;
	}

	public Float getMin2() {
		return min2 == null ? 0f : min2;
	}

	public void setMin2(Float min2) {
		this.min2 = min2;
	}

	public Float getMax2() {
		return max2 == null ? 0f : max2;
	}

	public void setMax2(Float max2) {
		this.max2 = max2;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}
}
