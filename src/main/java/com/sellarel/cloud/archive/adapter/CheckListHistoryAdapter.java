/*
 * Backs a ListView of past check records, showing each record's valueDate reformatted for display.
 * Items are read from a BaseIdDao under ownerKey, and the list is empty while no store is set. As
 * an Observer it redraws on each notification and switches the empty view based on the cache size
 * for the current module.
 */
package com.sellarel.cloud.archive.adapter;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.archive.ArchiveManager;
import com.sellarel.cloud.archive.controller.CheckListController;
import com.sellarel.cloud.archive.database.CheckListCache;
import com.sellarel.mcloud.dao.BaseIdDao;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;
import com.sellarel.mcloud.rafy.R;

import java.text.ParseException;
import java.util.Observable;
import java.util.Observer;

public class CheckListHistoryAdapter extends BaseAdapter implements Observer {




	private CheckListController cacheController;
	private BaseIdDao<String, CheckListFactor> dataStore;
	private String ownerKey;
	public Context context;
	private LinearLayout emptyView;

	public CheckListHistoryAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// Until dataStore is set the list reports no items.
		if (dataStore == null) {
			return 0;
		}
		// The count and the items come from the same store and key, so they must stay in step
		// between calls.
		return dataStore.getSize(ownerKey);
	}

	@Override
	public Object getItem(int position) {
		return dataStore.getList(ownerKey).get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HistoryItemViewHolder holder;
		// Views are reused through a holder kept in the view's tag, so findViewById runs once per
		// inflated row.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.history_check_list_item, null);
			holder = new HistoryItemViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (HistoryItemViewHolder) convertView.getTag();
		}

		holder.bind((CheckListFactor) getItem(position));
		return convertView;
	}

	@Override
	public void update(Observable observable, Object data) {
		// 页面刷新
		if (Looper.getMainLooper() != Looper.myLooper()) {
			// Notifications that arrive on any other thread are dropped, not posted to the main
			// thread.
			return;
		}
		notifyDataSetChanged();
		// 若无数据，则显示emptyview；
		if (emptyView != null) {
			if (cacheController != null) {

				// Emptiness is judged by the cache for the singleton module's id, not by ownerKey.
				if (cacheController.getCache() != null && ((CheckListCache) cacheController.getCache()).getSize(ArchiveManager.getInstance().getCheckListModule().getId()) != 0) {
					emptyView.setVisibility(View.GONE);
				} else {
					emptyView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private static class HistoryItemViewHolder {

		public TextView timeView;

		public HistoryItemViewHolder(View itemView) {
			timeView = (TextView) itemView.findViewById(R.id.tv_check_time);
		}

		public void bind(CheckListFactor item) {
			if (item == null) {
				return;
			}

			// A record without a measure time leaves the time text untouched.
			if (item.getMeasureTime() == null) {
				return;
			}

			try {
				// Shows valueDate; a parse failure is logged and clears the text.
				timeView.setText(formatDate(item.getValueDate()));
			} catch (ParseException e) {
				timeView.setText("");
				e.printStackTrace();
			}
		}

		/**
		 * Parses with DateUtils.valueFormat and re-formats with displayFormat; a parse failure
		 * propagates to bind.
		 */
		public String formatDate(String originDate) throws ParseException {
			return DateUtils.displayFormat.format(DateUtils.valueFormat.parse(originDate));
		}
	}
}
