package com.sellarel.mcloud.dao.contract;

import java.util.List;

/**
 * A DAO that packs its rows for the sync request: the new rows as the JSON array the server
 * stores (packAdd), the deleted ones as the list of their record ids (packDelete).
 */
public interface PackableDao<T, R> {

	Object packAdd(List<T> list);

	R packDelete(List<T> list);
}
