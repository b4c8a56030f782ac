package com.sellarel.framework.data.lookup;

/**
 * A table of values by key for one kind (type) of lookup.
 */
public interface Lookup<T> {

	/** The value of the key, or the table's default when the kind or key is unknown. */
	T find(int type, int key);
}
