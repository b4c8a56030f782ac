/*
 * Lists the FactorItems that getShowAbnormalList returns, in that order, using the platform's
 * two-line row. The first line holds the name and key. The second line holds the display value
 * followed by the reference value, looked up by key, in parentheses, and is tinted by the item's
 * state.
 */
package com.sellarel.cloud.measure.urinalysis.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellarel.mcloud.data.bean.dbtable.Urinalysis;
import com.sellarel.mcloud.rafy.R;

import java.util.List;

/**
 * The items of one urine test, the abnormal ones first: name and key, then the value and the
 * normal value; an abnormal value in the abnormal colour.
 */
public class UrinalysisResultAdapter extends BaseAdapter {

	private final List<Urinalysis.FactorItem> items;

	public UrinalysisResultAdapter(Urinalysis urinalysis) {
		// The list is fetched once, so another record needs a new adapter.
		items = urinalysis.getShowAbnormalList();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Urinalysis.FactorItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		Urinalysis.FactorItem item = getItem(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(item.cname + " " + item.key);
		TextView value = (TextView) convertView.findViewById(android.R.id.text2);
		// Two spaces separate the value from the parenthesised reference; for display "+" and
		// reference "-" this shows "+  (-)".
		value.setText(item.display + "  (" + Urinalysis.refMappingValue.get(item.key) + ")");
		// Only state 1 counts as normal; any other state gets the abnormal colour.
		value.setTextColor(parent.getResources().getColor(item.state == 1 ? R.color.normal_color : R.color.abnormal_color));
		return convertView;
	}
}
