package com.sellarel.cloud.base.controller;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;

import com.sellarel.cloud.base.task.ListRequestTask;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.bean.BasePagingContent;
import com.sellarel.framework.data.range.DataQuery;
import com.sellarel.framework.data.range.PagingItem;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.dao.BaseMessageDao;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase;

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

	/*
	 * Paging through a list that grows at both ends (a chat): the items held run from the oldest to
	 * the newest; newer pages are added at the end, older ones in front.
	 */

	/** The marks of the newest and the oldest item held. */
	protected final Paging paging = new Paging();

	/** Polling intervals in milliseconds by level; polling backs off a level after each poll. */
	private final SparseIntArray updateIntervals = new SparseIntArray();

	private int updateLevel = 1;

	private final Handler updateHandler = new Handler(Looper.getMainLooper());

	private final Runnable update = new Runnable() {
		@Override
		public void run() {
			refresh(null, null, null);
			if (updateIntervals.indexOfKey(updateLevel + 1) >= 0) {
				updateLevel++;
			}
			scheduleUpdate();
		}
	};

	public class Paging {

		private PagingItem newest;

		private PagingItem oldest;

		/**
		 * The page from the newest item held up (the newest page when none is held); the item
		 * itself, where a reader includes it, is dropped again when the page is added.
		 */
		@SuppressWarnings("unchecked")
		public DataQuery nextNewerQuery() {
			return new DataQuery(null, newest, PAGE_SIZE);
		}

		/** The page from the oldest item held down (the newest page when none is held). */
		@SuppressWarnings("unchecked")
		public DataQuery nextOlderQuery() {
			return new DataQuery(oldest, null, PAGE_SIZE);
		}
	}

	protected void setUpdateInterval(int level, int millis) {
		updateIntervals.put(level, millis);
	}

	/** While active, the newer items are requested from the server at the update intervals. */
	public void setActive(boolean active) {
		updateHandler.removeCallbacks(update);
		if (active) {
			updateLevel = 1;
			scheduleUpdate();
		}
	}

	private void scheduleUpdate() {
		int interval = updateIntervals.get(updateLevel);
		if (interval > 0) {
			updateHandler.postDelayed(update, interval);
		}
	}

	/** A controller is ready once it has an account and a store. */
	public boolean isReady() {
		return hasAccount() && getCache() != null;
	}

	/** Fills the list with the stored items it starts from; true when some were added. */
	protected boolean loadLocalMessages() {
		return loadNewer();
	}

	public List readLocal(DataQuery paging) {
		return getCache().read(paging);
	}

	/** Adds the stored items newer than those held; true when some were added. */
	public boolean loadNewer() {
		return addNewerItems(readLocal(paging.nextNewerQuery()));
	}

	/** Adds the stored items older than those held; true when some were added. */
	public boolean loadOlder() {
		return addOlderItems(readLocal(paging.nextOlderQuery()));
	}

	/**
	 * Shows the older items: the stored ones, else a page requested from the server (its items are
	 * stored, then added); the listener hears when it is done.
	 */
	public void loadHistory(Object anchor, Object refreshView, TaskListener listener) {
		if (!isReady() || loadOlder()) {
			if (refreshView instanceof PullToRefreshBase) {
				((PullToRefreshBase<?>) refreshView).onRefreshComplete();
			}
			if (listener != null) {
				listener.onPostExecute(0, new TaskResult());
			}
			return;
		}
		ListRequestTask<T> task = createRequestTask(paging.nextOlderQuery(), 2);
		if (refreshView instanceof PullToRefreshBase) {
			task.setRefreshView((PullToRefreshBase<?>) refreshView);
		}
		task.setTaskListener(listener);
		task.execute();
	}

	/** Appends the items (oldest first) that are newer than the newest held. */
	@SuppressWarnings("unchecked")
	protected boolean addNewerItems(List items) {
		boolean added = false;
		if (items != null) {
			for (Object item : items) {
				PagingItem mark = createPagingItem((BasePagingContent) item);
				if (paging.newest == null || mark.compareTo(paging.newest) > 0) {
					getCache().add((T) item);
					paging.newest = mark;
					if (paging.oldest == null) {
						paging.oldest = mark;
					}
					added = true;
				}
			}
		}
		if (added) {
			updateLevel = 1;
			onPostLoad();
		}
		return added;
	}

	/** Puts in front the items (oldest first) that are older than the oldest held. */
	@SuppressWarnings("unchecked")
	protected boolean addOlderItems(List items) {
		boolean added = false;
		if (items != null) {
			for (int i = items.size() - 1; i >= 0; i--) {
				PagingItem mark = createPagingItem((BasePagingContent) items.get(i));
				if (paging.oldest == null || mark.compareTo(paging.oldest) < 0) {
					getCache().getList().add(0, (T) items.get(i));
					paging.oldest = mark;
					if (paging.newest == null) {
						paging.newest = mark;
					}
					added = true;
				}
			}
		}
		if (added) {
			onPostLoad();
		}
		return added;
	}

	protected void clearItems() {
		getCache().clear();
		paging.newest = null;
		paging.oldest = null;
		notifyDataChanged();
	}

	/** After items were added: observers are told. */
	protected void onPostLoad() {
		notifyDataChanged();
	}

	/** A request's items were stored. */
	protected void finishLoading() {
		notifyDataChanged();
	}

	protected void log(String message, DataQuery query) {
		FrameworkLog.logDebug(getClass().getSimpleName(), message + " [" + query.lower() + ", " + query.upper() + "] " + query.getLimit());
	}
}
