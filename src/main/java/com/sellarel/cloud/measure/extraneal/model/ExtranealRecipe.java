package com.sellarel.cloud.measure.extraneal.model;

import com.sellarel.cloud.measure.extraneal.bean.ExtranealRecipeItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The account's peritoneal-dialysis prescription as /api/pdRecipe answers it and as it is kept in
 * the account preferences: the exchanges of a day, and the mode sent as "is_retention" ("" when
 * the exchanges run round the clock).
 */
public class ExtranealRecipe implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mode;

	private List<ExtranealRecipeItem> items;

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	/** Never null. */
	public List<ExtranealRecipeItem> getItems() {
		if (items == null) {
			items = new ArrayList<ExtranealRecipeItem>();
		}
		return items;
	}

	public void setItems(List<ExtranealRecipeItem> items) {
		this.items = items;
	}
}
