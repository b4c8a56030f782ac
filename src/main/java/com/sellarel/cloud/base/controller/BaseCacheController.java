package com.sellarel.cloud.base.controller;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.data.controller.DataController;
import com.sellarel.mcloud.dao.BaseAccountDao;

import java.util.List;

/**
 * A DataController whose model is a cache of rows (C) bound to the controller's account.
 * getCache() is the model.
 */
public abstract class BaseCacheController<T, C extends DataCache<T>> extends DataController<C> {

	public C getCache() {
		return getModel();
	}

	/** Binds the controller and its cache to the account. */
	public void bindAccount(Account account) {
		setAccount(account);
	}

	@Override
	protected void onAccountChanged(Account acc) {
		super.onAccountChanged(acc);
		C cache = getModel();
		if (cache instanceof BaseAccountDao) {
			((BaseAccountDao<?>) cache).setAccountAttached(acc);
		}
	}

	/** Loads the account's stored rows into memory when none are held yet. */
	@SuppressWarnings("unchecked")
	protected void ensureCache() {
		C cache = getModel();
		if (cache instanceof BaseAccountDao && cache.size() == 0) {
			List<T> rows = ((BaseAccountDao) cache).read();
			if (rows != null) {
				cache.addAll(rows);
			}
		}
	}

	/** Tells the observers (lists, charts) that the rows changed. */
	public void notifyDataChanged() {
		notifyChanged();
	}
}
