package com.sellarel.framework.data.bean;

import java.io.Serializable;

/**
 * The root of the rows kept in the app's database. A row changed in memory is marked with
 * invalidate(); the DAO's flush writes the marked rows back.
 */
public class BaseDatabaseObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private transient boolean invalidate;

	/** Marks the row as changed, to be written by the next flush. */
	public void invalidate() {
		invalidate = true;
	}

	public boolean isInvalidate() {
		return invalidate;
	}

	/** Called once the row is written. */
	public void validate() {
		invalidate = false;
	}
}
