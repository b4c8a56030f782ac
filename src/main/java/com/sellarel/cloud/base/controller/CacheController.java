package com.sellarel.cloud.base.controller;

import com.sellarel.cloud.base.task.ListRequestTask;
import com.sellarel.framework.data.bean.BasePagingContent;
import com.sellarel.framework.data.range.DataQuery;
import com.sellarel.framework.data.range.PagingItem;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.dao.BaseMessageDao;

import java.util.ArrayList;
import java.util.List;

/**
 * The records of one module: a paged cache of the account's rows (C), kept in step with the server
 * by the module's sync request (createRequestTask, usually a SynchronizationCacheTask of the
 * module's data type, which hands the server's rows back through the DataStore methods).
 *
 * @param <T> the record
 * @param <S> the page mark (a measure time)
 * @param <C> the record DAO
 */
public abstract class CacheController<T extends BasePagingContent, S, C extends BaseMessageDao<T, S>>
		extends BaseMeasureCacheController<T, C> {

	private static final int PAGE_SIZE = 20;

	/**
	 * The sync kind of a request (its second parameter): 1 reads the local rows when the server
	 * fails, 2 writes the held rows locally. A sync after a local change is of kind 2.
	 */
	private static final int SYNC_READ_LOCAL = 1;

	private static final int SYNC_WRITE_LOCAL = 2;

	private boolean publicCache;

	/** Where a chart paging back through the stored records goes on; null: at the newest. */
	private S chartMark;

	private boolean chartDone;

	/** The sync request; params are the two arguments given to synchronize. */
	protected abstract ListRequestTask<T> createRequestTask(Object... params);

	/** The page mark of a record. */
	protected PagingItem createPagingItem(BasePagingContent content) {
		return null;
	}

	/**
	 * Sends the records not yet on the server and takes the server's changes; the listener hears
	 * the result. Without a sync kind (second), the sync is of kind 2.
	 */
	public void synchronize(Object first, Object second, TaskListener listener) {
		if (!hasAccount()) {
			return;
		}
		ListRequestTask<T> task = createRequestTask(first, second == null ? Integer.valueOf(SYNC_WRITE_LOCAL) : second);
		if (task == null) {
			return;
		}
		if (listener != null) {
			task.setListener(listener);
		}
		task.execute();
	}

	@Override
	public long getDownSerial() {
		return hasModule() ? module.getDownSerial() : super.getDownSerial();
	}

	/** Fills the cache with the newest page of stored records. */
	public boolean readLocal() {
		if (getCache() == null || !getCache().isValid()) {
			return false;
		}
		List<T> page = getCache().read(new DataQuery<S>(null, null, PAGE_SIZE));
		if (page == null) {
			return false;
		}
		getCache().clear();
		getCache().addAll(page);
		notifyDataChanged();
		return true;
	}

	/** Writes the changed records held in memory. */
	public boolean writeLocal() {
		if (getCache() == null || !getCache().isValid()) {
			return false;
		}
		getCache().flush();
		return true;
	}

	public void reloadData() {
		readLocal();
	}

	/** Syncs with the server, then shows the newest page. */
	public void getNewItems(Object anchor, Object refreshView, final TaskListener listener) {
		readLocal();
		synchronize(anchor, SYNC_READ_LOCAL, new TaskListener() {
			@Override
			public void onPostExecute(int taskId, TaskResult result) {
				readLocal();
				if (listener != null) {
					listener.onPostExecute(taskId, result);
				}
			}
		});
	}

	/** Appends the page of stored records older than the last one held. */
	@SuppressWarnings("unchecked")
	public void getOldItems(Object anchor, Object refreshView, TaskListener listener) {
		TaskResult result = new TaskResult();
		if (getCache() != null && getCache().isValid() && getCache().size() > 0) {
			PagingItem last = createPagingItem(getCache().get(getCache().size() - 1));
			if (last != null) {
				List<T> page = getCache().read(new DataQuery<S>((S) last.previous(), null, PAGE_SIZE));
				if (page != null) {
					getCache().addAll(page);
					notifyDataChanged();
				}
			}
		}
		if (listener != null) {
			listener.onPostExecute(0, result);
		}
	}

	/**
	 * The next page of stored records, newest first, for a chart that pages back through time;
	 * fromStart begins again at the newest. Empty when no older records are left.
	 */
	@SuppressWarnings("unchecked")
	public List<T> loadRecords(boolean fromStart) {
		if (fromStart) {
			chartMark = null;
			chartDone = false;
		}
		if (chartDone || getCache() == null || !getCache().isValid()) {
			return new ArrayList<T>();
		}
		List<T> page = getCache().read(new DataQuery<S>(chartMark, null, PAGE_SIZE));
		if (page == null || page.isEmpty()) {
			chartDone = true;
			return new ArrayList<T>();
		}
		PagingItem last = createPagingItem(page.get(page.size() - 1));
		if (last == null) {
			chartDone = true;
		} else {
			chartMark = (S) last.previous();
		}
		return page;
	}

	/** Public modules' caches are kept when the account's modules are cleared. */
	public void setPublicCache(boolean publicCache) {
		this.publicCache = publicCache;
	}

	public boolean isPublicCache() {
		return publicCache;
	}
}
