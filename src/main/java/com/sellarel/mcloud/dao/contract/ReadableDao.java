package com.sellarel.mcloud.dao.contract;

import com.sellarel.framework.data.range.DataQuery;
import com.sellarel.framework.data.range.RangeValue;

import java.util.List;

/**
 * A DAO that reads one page of its rows.
 */
public interface ReadableDao<T> {

	List<T> read(DataQuery<RangeValue> selections);
}
