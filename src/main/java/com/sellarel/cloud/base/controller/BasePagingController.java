package com.sellarel.cloud.base.controller;

import com.sellarel.cloud.base.task.ListRequestTask;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.bean.BaseIdDatabaseObject;
import com.sellarel.framework.data.bean.BasePagingContent;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.data.range.DataQuery;
import com.sellarel.framework.data.range.PagingItem;
import com.sellarel.framework.task.BaseTask;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.mcloud.dao.KeyedMessageDao;

import java.util.List;

/**
 * A keyed cache controller that pages through the stored rows of each key, newest first, and
 * keeps them in step with the server through the subclass's request (createRequest).
 *
 * @param <K> the key the rows are held under
 * @param <T> the row
 * @param <S> the page mark
 * @param <C> the keyed row DAO
 */
public abstract class BasePagingController<K, T extends BaseIdDatabaseObject<K>, S, C extends KeyedMessageDao<K, T, S>>
		extends AbstractBaseIdUseTaskMapCacheController<K, T, C> {

	private static final int PAGE_SIZE = 20;

	/** Where paging back through the stored rows has got to. */
	public static class PagingState {

		/** The mark older pages are read before; null: at the newest. */
		private Object mark;

		private boolean finished;

		public void reset() {
			mark = null;
			finished = false;
		}

		public Object getMark() {
			return mark;
		}

		public boolean isFinished() {
			return finished;
		}
	}

	private final PagingState pagingState = new PagingState();

	/** The page mark of a row. */
	protected abstract PagingItem toPagingItem(BasePagingContent content);

	/** Puts the rows into the key's held list at the position; false when none went in. */
	protected abstract boolean insertAt(Object key, int position, List list);

	/** The cache the rows are held and stored in. */
	protected abstract DataCache getDataController();

	/** The sync request; params are the two arguments given to synchronize. */
	protected abstract ListRequestTask<T> createRequest(Object... params);

	@SuppressWarnings("unchecked")
	@Override
	protected C createCache() {
		return (C) getDataController();
	}

	@Override
	protected BaseTask createRequestTask(Object... args) {
		return createRequest(args);
	}

	/** Sends the rows not yet on the server and takes the server's changes; the listener hears the result. */
	public void synchronize(Object first, Object second, TaskListener listener) {
		if (!hasAccount()) {
			return;
		}
		ListRequestTask<T> task = createRequest(first, second);
		if (task == null) {
			return;
		}
		if (listener != null) {
			task.setListener(listener);
		}
		task.execute();
	}

	public PagingState getPagingState() {
		return pagingState;
	}

	/** Reads the key's next older page of stored rows into its held list. */
	@SuppressWarnings("unchecked")
	public void reload(Object key) {
		if (getCache() == null || !getCache().isValid() || pagingState.finished) {
			return;
		}
		List<T> page = getCache().read((K) key, new DataQuery<S>((S) pagingState.mark, null, PAGE_SIZE));
		if (page == null || page.isEmpty()) {
			pagingState.finished = true;
			return;
		}
		PagingItem last = toPagingItem((BasePagingContent) page.get(page.size() - 1));
		if (last == null) {
			pagingState.finished = true;
		} else {
			pagingState.mark = last.previous();
		}
		insertAt(key, getCache().getSize((K) key), page);
	}

	/** Deletes the row with this measure uid (stored and held); false when there is none. */
	public boolean removeByMeasureUID(Object data) {
		if (getCache() == null || data == null) {
			return false;
		}
		T item = getCache().queryForMeasureUID(String.valueOf(data));
		if (item == null) {
			return false;
		}
		getCache().delete(item);
		notifyDataChanged();
		return true;
	}

	public Account getAttachedAccount() {
		return getAccount();
	}

	public void notifyDataSetChanged() {
		notifyDataChanged();
	}

	public void notifyItemsInserted(List list) {
		notifyDataChanged();
	}

	/** syncInMemory has already put the server's rows into the held lists. */
	@Override
	protected void onSyncComplete(K userId, String tag, int serial) {
	}
}
