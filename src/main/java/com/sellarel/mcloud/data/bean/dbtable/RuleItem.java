package com.sellarel.mcloud.data.bean.dbtable;

import com.j256.ormlite.field.DatabaseField;

/**
 * One rule of the rule library: a {@link Rule} of a measurement kind (tag, e.g. "oxy"), for one
 * measuring period of that kind only (period, e.g. a blood sugar's time category; none: every
 * period), with the picture of its level.
 */
public class RuleItem extends Rule {

	private static final long serialVersionUID = 1L;

	@DatabaseField(columnName = "tag")
	private String tag;

	@DatabaseField(columnName = "period")
	private Integer period;

	@DatabaseField(columnName = "image_url")
	private String imageUrl;

	public String getTag() {
		return tag;
	}

	public Integer getPeriod() {
		return period;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
