/*
 * Drives an expandable list from two parallel lists given by the owner. months[i] draws group i,
 * and days[i] supplies its children: a TreeMap from a day's total record to that day's records.
 * The adapter also observes a cache and redraws on every notification. Because setData keeps the
 * lists themselves, a refill of those lists appears at the next redraw. Each child row is an
 * UpListItem bound to the day's total, its records and the delete listener.
 */
package com.sellarel.cloud.measure.urinaproduction.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.sellarel.cloud.measure.urinaproduction.item.UpListItem;
import com.sellarel.mcloud.data.bean.dbtable.UrinaryProduction;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;
import com.sellarel.mcloud.rafy.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.TreeMap;

/**
 * The urine-volume history by month: group i is months[i] (the month and its count of days), its
 * children are the days of days[i] (each day's total and records, newest first).
 */
public class UpGroupAdapter extends BaseExpandableListAdapter implements Observer {

	private final Context context;
	private List<MeasureStatistical> months = new ArrayList<MeasureStatistical>();
	private List<TreeMap<UrinaryProduction, List<UrinaryProduction>>> days = new ArrayList<TreeMap<UrinaryProduction, List<UrinaryProduction>>>();
	/**
	 * Handed to every bound row; null until setDeleteListener is called.
	 */
	private UpListItem.UrinaryProductionDeleteListener deleteListener;

	public UpGroupAdapter(Context context) {
		this.context = context;
	}

	/** The lists are kept as passed (the cache refills them), so a redraw shows their changes. */
	public void setData(List<MeasureStatistical> months, List<TreeMap<UrinaryProduction, List<UrinaryProduction>>> days) {
		this.months = months;
		this.days = days;
		notifyDataSetChanged();
	}

	public void setDeleteListener(UpListItem.UrinaryProductionDeleteListener deleteListener) {
		this.deleteListener = deleteListener;
	}

	@Override
	public void update(Observable observable, Object data) {
		// The argument is ignored; the view redraws from the lists the adapter already holds.
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		// The shorter list bounds the groups, so 3 months with 2 day maps give 2 groups, and the
		// third month is not drawn.
		return Math.min(months.size(), days.size());
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		TreeMap<UrinaryProduction, List<UrinaryProduction>> month = days.get(groupPosition);
		// A null day map stands for a month with no children.
		return month == null ? 0 : month.size();
	}

	@Override
	public MeasureStatistical getGroup(int groupPosition) {
		return months.get(groupPosition);
	}

	/** The day entry (total, records); the tree's comparator allows no lookup by key. */
	@Override
	public Map.Entry<UrinaryProduction, List<UrinaryProduction>> getChild(int groupPosition, int childPosition) {
		// Copies the entries in the tree's order and picks one by index, so childPosition 2 in a
		// five-day month gives its third entry. Each call copies the whole map, so the cost grows
		// with the number of days in the month.
		return new ArrayList<Map.Entry<UrinaryProduction, List<UrinaryProduction>>>(days.get(groupPosition).entrySet()).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions and hasStableIds is false, so the list does not match rows to ids
		// across data changes.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A recycled group view is reused; otherwise one is inflated without being attached to the
		// parent.
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.fragment_sugar_history_list_group_item, parent, false);
		MeasureStatistical month = getGroup(groupPosition);
		((TextView) view.findViewById(R.id.sugar_history_list_month)).setText(month.getMeasureMonth());
		((TextView) view.findViewById(R.id.sugar_history_list_sum_times)).setText(month.getMeasureSumTimes());
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// A recycled child view must carry as its tag the UpListItem that built it; otherwise a
		// new UpListItem makes the row.
		UpListItem item = convertView != null ? (UpListItem) convertView.getTag() : new UpListItem(context);
		Map.Entry<UrinaryProduction, List<UrinaryProduction>> day = getChild(groupPosition, childPosition);
		// Every call rebinds the row, so a recycled view drops its previous day's data.
		item.bind(day.getKey(), day.getValue(), deleteListener);
		return item.getView();
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every day row can be selected.
		return true;
	}
}
