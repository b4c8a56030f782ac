/*
 * List adapter for recent abnormal measurements of any BaseMeasureData subtype, using the
 * view-holder pattern. A new row inflates the layout and stores a RecentExceptionViewHolder in its
 * tag. Every row, new or recycled, is then filled through that holder with the item at its
 * position.
 */
package com.sellarel.cloud.measure;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.rafy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 近期异常测量数据的适配器，容器泛型，可以接受任何{@link BaseMeasureData}的子类。
 * */
public class RecentExceptionMeasureDataAdapter<T extends BaseMeasureData> extends BaseAdapter {

	/**
	 * Starts empty; getCount, getItem and getItemId all read from this list.
	 */
	private List<T> items = new ArrayList<T>();
	private Context context;

	public RecentExceptionMeasureDataAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getDataItem(position);
	}

	public T getDataItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row IDs come from the record's own getId.
		return getDataItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views already carry their holder, so only a null convertView is inflated.
		if (convertView == null) {
			convertView = createView();
		}
		bindView(convertView, getDataItem(position));
		return convertView;
	}

	private View createView() {
		View convertView = LayoutInflater.from(context).inflate(R.layout.fragment_item_recent_exception_measure_data, null);
		RecentExceptionViewHolder holder = new RecentExceptionViewHolder(convertView);
		convertView.setTag(holder);
		return convertView;
	}

	private void bindView(View convertView, Object data) {
		RecentExceptionViewHolder holder = (RecentExceptionViewHolder) convertView.getTag();
		holder.fillFromItem(data);
	}

}
