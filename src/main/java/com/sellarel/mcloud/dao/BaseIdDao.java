package com.sellarel.mcloud.dao;

import com.sellarel.framework.data.bean.BaseDatabaseObject;
import com.sellarel.framework.data.bean.BaseIdDatabaseObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An account's rows held in memory per key (K, the row's obtainKey()), e.g. per contact or per
 * kind, besides the flat list.
 */
public abstract class BaseIdDao<K, T extends BaseDatabaseObject> extends BaseAccountDao<T> {

	private final Map<K, List<T>> lists = new HashMap<K, List<T>>();

	/** The rows held under the key (an empty list, kept, when there is none yet). */
	public List<T> getList(K key) {
		List<T> list = lists.get(key);
		if (list == null) {
			list = new ArrayList<T>();
			lists.put(key, list);
		}
		return list;
	}

	public int getSize(K key) {
		List<T> list = lists.get(key);
		return list == null ? 0 : list.size();
	}

	/** The row held under any key with this database id, or null. */
	public T findInMemory(int id) {
		for (List<T> list : lists.values()) {
			for (T item : list) {
				if (item instanceof BaseIdDatabaseObject && Integer.valueOf(id).equals(((BaseIdDatabaseObject<?>) item).getId())) {
					return item;
				}
			}
		}
		return hitMemoryById(id);
	}

	/** The stored row with the same measure uid as the given one, or null. */
	public T queryForMeasure(T item) {
		return queryForMeasureUID(item);
	}

	@Override
	public void clear() {
		super.clear();
		lists.clear();
	}
}
