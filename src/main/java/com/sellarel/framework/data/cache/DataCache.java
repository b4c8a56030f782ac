/*
 * Holds a controller's items in memory as one ordered list, and each method forwards to it, so
 * indexes, duplicates and equals-based removal follow ArrayList rules; a null list in addAll adds
 * nothing.
 */
package com.sellarel.framework.data.cache;

import java.util.ArrayList;
import java.util.List;

/**
 * The items a DataController holds in memory, in display order.
 */
public class DataCache<T> {

	protected final List<T> items = new ArrayList<T>();

	public int size() {
		return items.size();
	}

	public T get(int index) {
		return items.get(index);
	}

	public void set(int index, T item) {
		items.set(index, item);
	}

	public void add(T item) {
		items.add(item);
	}

	public void addAll(List<T> list) {
		if (list != null) {
			items.addAll(list);
		}
	}

	public boolean remove(T item) {
		return items.remove(item);
	}

	public int indexOf(T item) {
		return items.indexOf(item);
	}

	/**
	 * Returns the live list rather than a copy, so changes made through it show in the cache.
	 */
	public List<T> getList() {
		return items;
	}

	public void clear() {
		items.clear();
	}
}
