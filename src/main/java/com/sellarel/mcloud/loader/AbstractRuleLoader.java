package com.sellarel.mcloud.loader;

import com.sellarel.framework.data.bean.BaseDatabaseObject;
import com.sellarel.mcloud.dao.BaseAccountDao;

import java.util.List;

/**
 * A loader of rows kept for an account (rules, subscriptions, the account, alarm settings): each
 * says in read() which rows it loads; writing and deleting are those of {@link BaseAccountDao}.
 */
public abstract class AbstractRuleLoader<T extends BaseDatabaseObject> extends BaseAccountDao<T> {

	@Override
	public abstract List<T> read();
}
