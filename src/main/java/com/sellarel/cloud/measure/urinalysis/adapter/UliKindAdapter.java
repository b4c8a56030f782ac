package com.sellarel.cloud.measure.urinalysis.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellarel.mcloud.data.bean.dbtable.Urinalysis;

/**
 * The urine test items a trend or statistics page can show (the first nine of the strip, PRO to
 * PH), one cell each; the selected one is highlighted.
 */
public class UliKindAdapter extends BaseAdapter {

	private static final int KIND_COUNT = 9;

	private final Context context;

	private int selectedIndex = 0;

	public UliKindAdapter(Context context) {
		this.context = context;
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return KIND_COUNT;
	}

	@Override
	public String getItem(int position) {
		return Urinalysis.refShow[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		cell.setGravity(Gravity.CENTER);
		cell.setText(getItem(position));
		boolean selected = position == selectedIndex;
		cell.setTextColor(selected ? Color.WHITE : Color.DKGRAY);
		cell.setBackgroundColor(selected ? Color.parseColor("#28A8E7") : Color.TRANSPARENT);
		return cell;
	}
}
