package com.sellarel.cloud.base.controller;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.data.controller.DataController;
import com.sellarel.framework.task.BaseTask;
import com.sellarel.framework.task.TaskListener;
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

	/** The model is the cache that createCache builds, unless a subclass builds it in createModel. */
	@Override
	protected C createModel() {
		return createCache();
	}

	protected C createCache() {
		return null;
	}

	/** The account the controller and its cache are bound to. */
	public Account getAttached() {
		return getAccount();
	}

	public void setAttached(Account account) {
		setAccount(account);
	}

	/** Takes a changed copy into the attached account; binds it when none is attached. */
	public void refreshAttached(Account account) {
		Account attached = getAccount();
		if (attached == null || account == null) {
			setAccount(account);
		} else if (attached != account) {
			attached.cloneFrom(account);
		}
	}

	/** The controller's server request for the given arguments; null when it has none. */
	protected BaseTask createRequestTask(Object... args) {
		return null;
	}

	/** Sends the controller's request; the listener hears its result. */
	public void fetchFromServer(Object first, Object second, TaskListener listener) {
		BaseTask task = createRequestTask(first, second);
		if (task == null) {
			return;
		}
		if (listener != null) {
			task.setListener(listener);
		}
		task.execute();
	}

	/** Shows the stored rows, then brings them up to date from the server. */
	public void load(Object first, Object second, TaskListener listener) {
		ensureCache();
		fetchFromServer(first, second, listener);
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
	public void ensureCache() {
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
