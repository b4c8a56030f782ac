package com.sellarel.cloud.base.controller;

import com.sellarel.framework.data.bean.BaseDatabaseObject;
import com.sellarel.mcloud.dao.BaseIdDao;

/**
 * A cache controller whose rows are held per key (BaseIdDao).
 */
public abstract class BaseIdCacheController<K, T extends BaseDatabaseObject, C extends BaseIdDao<K, T>>
		extends BaseCacheController<T, C> {
}
