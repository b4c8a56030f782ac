/*
 * Int-keyed SparseArray lookup filled by a subclass's initialize during construction; find falls
 * back to the entry under -3 when the type is invalid or the key has no entry.
 */
package com.sellarel.framework.data.lookup;

import android.util.SparseArray;

abstract class SparseLookup<T> implements Lookup<T> {
	protected SparseArray<T> entries;

	public SparseLookup() {
		entries = new SparseArray<T>();
		initialize();
	}

	protected abstract void initialize();

	protected abstract boolean isValidKey(int type);

	/**
	 * 找不到对应项时返回键 -3 的默认项。
	 */
	@Override
	public T find(int type, int key) {
		return isValidKey(type) && null != entries.get(key) ? entries.get(key)
				: entries.get(-3);
	}
}
