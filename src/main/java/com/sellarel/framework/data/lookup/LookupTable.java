package com.sellarel.framework.data.lookup;

/**
 * A table of string resources by code: subclasses fill codes in initCodes, the entry under -3 is
 * the default, and containsCode tells whether a kind is served.
 */
public abstract class LookupTable extends SparseLookup<Integer> {

	/** The table's entries (code to string resource). */
	protected android.util.SparseArray<Integer> codes;

	@Override
	protected final void initialize() {
		codes = entries;
		initCodes();
	}

	protected void initCodes() {
	}

	/** Whether the kind is one this table answers for. */
	protected abstract boolean containsCode(int code);

	@Override
	protected boolean isValidKey(int type) {
		return containsCode(type);
	}
}
