package com.sellarel.cloud.measure.weight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellarel.cloud.measure.weight.WeightModule;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity.FactorItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of body-composition factors on the weight result and detail screens. The first factor
 * (the weight itself) is shown above the grid, so cell n holds factor n + 1. Without a valid
 * measurement (see setMeasureValid) the cells show a dash.
 */
public class WeightItemAdapter extends BaseAdapter {

	private final Context context;
	private List<FactorItem> factorItems = new ArrayList<FactorItem>();
	private boolean measureValid;

	public WeightItemAdapter(Context context) {
		this.context = context;
	}

	public void setFactorItems(List<FactorItem> items) {
		factorItems = items == null ? new ArrayList<FactorItem>() : items;
		notifyDataSetChanged();
	}

	public void setMeasureValid(boolean valid) {
		measureValid = valid;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return Math.max(0, factorItems.size() - 1);
	}

	@Override
	public FactorItem getItem(int position) {
		return factorItems.get(position + 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		FactorItem item = getItem(position);
		boolean shown = measureValid && item.value != null && item.value > 0;
		((TextView) view.findViewById(android.R.id.text1)).setText(item.cname);
		TextView valueText = (TextView) view.findViewById(android.R.id.text2);
		valueText.setText(shown ? item.value + item.unit + " " + item.cstate : "—");
		valueText.setBackgroundResource(shown ? WeightModule.getWeightItemStateRId(item.state, item.name) : 0);
		return view;
	}
}
