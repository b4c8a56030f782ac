/*
 * Shows the attached account's clocks from a ClockDao as list rows. Each row is drawn by a
 * reusable AlarmViewHolder, which also receives the current AlarmConfig and this adapter. The list
 * redraws when a new dao is set or when an observed Observable calls update.
 */
package com.sellarel.cloud.clock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sellarel.cloud.clock.controller.AlarmConfig;
import com.sellarel.cloud.clock.dao.ClockDao;
import com.sellarel.cloud.clock.holder.AlarmViewHolder;
import com.sellarel.mcloud.rafy.R;

import java.util.Observable;
import java.util.Observer;

public class AlarmListAdapter extends BaseAdapter implements Observer {

	private Context context;
	private ClockDao clockDao;
	private AlarmConfig config;

	public AlarmConfig getConfig() {
		return config;
	}

	public void setConfig(AlarmConfig config) {
		this.config = config;
	}

	public AlarmListAdapter(Context mContext) {
		this.context = mContext;
	}
	
	public void setClockDao(ClockDao clockDao){
		this.clockDao = clockDao;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// With no dao, or when read returns null, the list is empty; each call runs a fresh query.
		if(clockDao != null){
			return clockDao.read() != null ?clockDao.read().size():0;
		}else{
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Reads the whole list again and picks the entry by index, so a dao must already be set.
		return clockDao.read().get(position);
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
		bindView(convertView, getItem(position));
		return convertView;
	}

	private View newView() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.list_item_clock, null);
		AlarmViewHolder viewHolder = new AlarmViewHolder(view, context, this);
		view.setTag(viewHolder);
		return view;
	}

	private AlarmViewHolder bindView(View view, Object item) {
		AlarmViewHolder viewHolder = (AlarmViewHolder) view.getTag();
		// The config is still null if setConfig was never called.
		viewHolder.fillFromItem(item, getConfig());
		return viewHolder;
	}

	@Override
	public void update(Observable observable, Object data) {
		notifyDataSetChanged();
	}

}
