package com.sellarel.cloud.measure.extraneal.bean;

import java.io.Serializable;

/**
 * One exchange of the prescription: its place in the day (from 1), the fluid (FluidNames type,
 * from 1), the volume let in (ml, 1-99999) and the dwell time (hours, 0.5-24). Sent to
 * /api/pdRecipe as JSON.
 */
public class ExtranealRecipeItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private int index;

	private int extranealType;

	private int inject;

	private double storeTime;

	public ExtranealRecipeItem(int index, int extranealType, int inject, double storeTime) {
		this.index = index;
		this.extranealType = extranealType;
		this.inject = inject;
		this.storeTime = storeTime;
	}

	public int getIndex() {
		return index;
	}

	public int getExtranealType() {
		return extranealType;
	}

	public void setExtranealType(int extranealType) {
		this.extranealType = extranealType;
	}

	public int getInject() {
		return inject;
	}

	public void setInject(int inject) {
		this.inject = inject;
	}

	public double getStoreTime() {
		return storeTime;
	}

	public void setStoreTime(double storeTime) {
		this.storeTime = storeTime;
	}
}
