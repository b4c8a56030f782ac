/*
 * Feeds an expandable list with month rows drawn by MonthStatHolder and, under each, that month's
 * EarTemperature records on the fetal-heart history child layout. setData replaces both lists by
 * reference and redraws; update is the Observer callback and also just redraws. Positions double
 * as ids, and the unit shown is always degrees Celsius.
 */
package com.sellarel.cloud.measure.eartemperature.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.sellarel.cloud.base.util.TimeFormatter;
import com.sellarel.cloud.measure.fetalheart.holder.MonthStatHolder;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;
import com.sellarel.mcloud.rafy.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 体温历史: months with their temperature records under them. children.get(i) holds the records
 * shown under groups.get(i); the lists are the cache controller's own, so a change it announces
 * only needs a redraw.
 */
public class EartemperatureExpandableListAdapter extends BaseExpandableListAdapter implements Observer {

	private Context context;
	/**
	 * Both lists start empty, so the counts are 0 before setData; getGroupCount calls size on
	 * groups, so setData needs a non-null groups list.
	 */
	private List<MeasureStatistical> groups = new ArrayList<MeasureStatistical>();
	private List<List<EarTemperature>> children = new ArrayList<List<EarTemperature>>();

	public EartemperatureExpandableListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * groups and children are matched by index: the records of groups.get(i) must sit at
	 * children.get(i).
	 */
	public void setData(List<MeasureStatistical> groups, List<List<EarTemperature>> children) {
		this.groups = groups;
		this.children = children;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group beyond the children list, or with a null list, counts as empty; for example
		// three groups and two child lists give 0 for group 2.
		return groupPosition < children.size() && children.get(groupPosition) != null ? children.get(groupPosition).size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Unlike getChildrenCount, this indexes the children straight away, so it is only called
		// for positions that count reports.
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which is why hasStableIds below answers false and the list
		// rebinds rows after a change.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Group rows are inflated once and keep their MonthStatHolder as the tag; a recycled row
		// is refilled with the new month and its expanded state.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_fhr_history_list_group_item, null);
			convertView.setTag(new MonthStatHolder(convertView));
		}
		((MonthStatHolder) convertView.getTag()).fillFromItem(groups.get(groupPosition), isExpanded);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Child rows keep no holder, so their four text views are looked up again on every
			// bind.
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_fhr_history_list_child_item, null);
		}
		EarTemperature item = children.get(groupPosition).get(childPosition);
		((TextView) convertView.findViewById(R.id.tv_fhr_history_list_child_date)).setText(TimeFormatter.formatDayOfMonth(item.getMeasureTime()));
		((TextView) convertView.findViewById(R.id.tv_fhr_history_list_child_time)).setText(TimeFormatter.formatHourMinute(item.getMeasureTime()));
		((TextView) convertView.findViewById(R.id.tv_fhr_history_list_child_num)).setText(item.getTemperatureDisplay());
		((TextView) convertView.findViewById(R.id.tv_fhr_history_list_child_unit)).setText("℃");
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are selectable, so taps on a record reach the list's child-click listener.
		return true;
	}

	@Override
	public void update(Observable observable, Object data) {
		notifyDataSetChanged();
	}
}
