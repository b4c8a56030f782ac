/*
 * Backs an expandable list of long blood-oxygen monitorings by month. groups and children are
 * parallel lists set together by setData, where children.get(i) holds the records of
 * groups.get(i). Group rows reuse BloodOxygenGroupViewHolder and its layout. Child rows reuse the
 * spot history's child layout but are filled directly, with no holder. As an Observer, the adapter
 * redraws the list whenever the observed object notifies it.
 */
package com.sellarel.cloud.measure.bloodoxygenlong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.sellarel.cloud.measure.bloodoxygen.viewholder.BloodOxygenGroupViewHolder;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygenLong;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;
import com.sellarel.mcloud.rafy.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The long blood-oxygen history by month: a month row (as in the spot history) and a row for each
 * long measurement with its time and its SpO2 and pulse averages. Rows carry their group and child
 * positions in the same tags as the spot history's.
 */
public class BloodOxygenLongExpandableListAdapter extends BaseExpandableListAdapter implements Observer {

	/**
	 * Starts empty, so the list shows no rows before setData.
	 */
	private List<MeasureStatistical> groups = new ArrayList<MeasureStatistical>();
	private List<List<BloodOxygenLong>> children = new ArrayList<List<BloodOxygenLong>>();
	private final Context context;

	public BloodOxygenLongExpandableListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Both lists are kept by reference and must have the same length; a shorter children list
	 * makes getChildrenCount throw for the missing group.
	 */
	public void setData(List<MeasureStatistical> groups, List<List<BloodOxygenLong>> children) {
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
		return children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The month's start time, so an expanded month stays expanded when months shift.
		return Long.parseLong(groups.get(groupPosition).getMeasureMonthStart());
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are just positions, so they do not follow a record when the month's list
		// changes.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.fragment_oxygen_history_list_item, null);
			// The holder goes in the plain tag, separate from the keyed position tags set below.
			view.setTag(new BloodOxygenGroupViewHolder(view));
		}
		// Group rows get child position -1 in the same tags child rows use, which tells the two
		// kinds of row apart.
		view.setTag(R.id.oxygen_history_list_sum_times, groupPosition);
		view.setTag(R.id.oxygen_history_list_child_time, -1);
		((BloodOxygenGroupViewHolder) view.getTag()).fillFromItem(groups.get(groupPosition), isExpanded);
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
		if (view == null) {
			// No holder is kept, so each bind looks the three views up again.
			view = LayoutInflater.from(context).inflate(R.layout.fragment_oxygen_history_list_child_item, null);
		}
		view.setTag(R.id.oxygen_history_list_sum_times, groupPosition);
		view.setTag(R.id.oxygen_history_list_child_time, childPosition);
		BloodOxygenLong record = children.get(groupPosition).get(childPosition);
		((TextView) view.findViewById(R.id.tv_oxygen_child_time)).setText(DateUtils.format(record.getMeasureTime() * 1000, "dd HH:mm"));
		((TextView) view.findViewById(R.id.tv_oxygen_child_oxygen)).setText(record.getOxygen() + "%");
		((TextView) view.findViewById(R.id.tv_oxygen_child_rate)).setText(String.valueOf(record.getRate()));
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void update(Observable observable, Object data) {
		// Any notification redraws from the current lists; data passed with it is ignored.
		notifyDataSetChanged();
	}
}
