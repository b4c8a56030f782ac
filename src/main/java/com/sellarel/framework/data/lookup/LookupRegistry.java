package com.sellarel.framework.data.lookup;

import android.util.SparseArray;

/**
 * The lookup tables by kind, made on first use by createTable.
 */
public abstract class LookupRegistry {

	private final SparseArray<Lookup<Integer>> tables = new SparseArray<Lookup<Integer>>();

	public SparseArray<Lookup<Integer>> getTables() {
		return tables;
	}

	/** Puts the table of the kind in getTables(); false for a kind without a table. */
	protected boolean createTable(int kind) {
		return false;
	}

	/** The value of the code in the kind's table; 0 when the kind has none. */
	public int resolve(int kind, int code) {
		Lookup<Integer> table = tables.get(kind);
		if (table == null && createTable(kind)) {
			table = tables.get(kind);
		}
		if (table == null) {
			return 0;
		}
		Integer value = table.find(kind, code);
		return value == null ? 0 : value;
	}
}
