package com.sellarel.mcloud.data.bean.dbtable;

import com.j256.ormlite.field.DatabaseField;
import com.sellarel.framework.data.bean.BaseIdDatabaseObject;

/**
 * One rule of the rule library: for a measurement kind (tag, e.g. "oxy"), the ranges of the
 * first and second value (0 leaves a bound open), the abnormal level a record in them gets, and
 * the picture of that level.
 */
public class RuleItem extends BaseIdDatabaseObject<Integer> {

	private static final long serialVersionUID = 1L;

	@DatabaseField(columnName = "tag")
	private String tag;

	@DatabaseField(columnName = "min1")
	private float min1;

	@DatabaseField(columnName = "max1")
	private float max1;

	@DatabaseField(columnName = "min2")
	private float min2;

	@DatabaseField(columnName = "max2")
	private float max2;

	@DatabaseField(columnName = "state")
	private int state;

	@DatabaseField(columnName = "image_url")
	private String imageUrl;

	public String getTag() {
		return tag;
	}

	public int getState() {
		return state;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	/** The value lies in the first range. */
	public boolean matches1(float value) {
		return inRange(value, min1, max1);
	}

	/** The value lies in the second range. */
	public boolean matches2(float value) {
		return inRange(value, min2, max2);
	}

	private static boolean inRange(float value, float min, float max) {
		return (min == 0 || value >= min) && (max == 0 || value <= max);
	}
}
