/*
 * Feeds a list view with one row per entry of a SparseIntArray of week states. Each row view is
 * inflated once, tagged with a RepeatWeekHolder and reused, and getView passes the holder the
 * state and row position. setData swaps in a new array and redraws the list.
 */
package com.sellarel.cloud.clock;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sellarel.mcloud.rafy.R;

/**
 * 重复周实体对应的adapter
 * 
 */
public class RepeatWeekAdapter extends BaseAdapter {
	private android.content.Context context;
	private SparseIntArray weekStates;

	public RepeatWeekAdapter(Context mContext, SparseIntArray weekStates) {

		this.weekStates = weekStates;
		this.context = mContext;
	}

	@Override
	public int getCount() {
		return weekStates.size();
	}

	@Override
	public Object getItem(int position) {
		// Looks the value up by key equal to position, so the array is expected to hold keys 0 to
		// size-1; a missing key yields 0, which the holder shows as unchecked.
		return weekStates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = newView();
		}
		bindView(convertView, getItem(position), position);
		return convertView;
	}

	public View newView() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.activity_alarm_change_repetation, null);
		view.setTag(new RepeatWeekHolder(view, context));
		return view;
	}

	public void bindView(View view, Object item, int position) {
		((RepeatWeekHolder) view.getTag()).fillFromItem(item,
				Integer.valueOf(position));
	}

	/**
	 * 更新list
	 * 
	 * @param weekStates
	 */
	public void setData(SparseIntArray weekStates) {
		this.weekStates = weekStates;
		notifyDataSetChanged();
	}
}
