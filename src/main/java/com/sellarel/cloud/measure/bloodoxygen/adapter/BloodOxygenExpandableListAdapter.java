/*
 * Shows blood-oxygen history as an expandable list in which each group is a MeasureStatistical
 * summary and its children are the BloodOxygen records at the same index of a parallel list.
 * setData swaps both lists and refreshes, and the Observer update refreshes as well. Child rows
 * come in two types chosen by each record's health state, and one holder class fills both types.
 * Every row view carries its group and child positions as tags under resource-id keys, with -1 as
 * the child position for group rows.
 */
package com.sellarel.cloud.measure.bloodoxygen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.sellarel.cloud.measure.bloodoxygen.viewholder.BloodOxygenChildViewHolder;
import com.sellarel.cloud.measure.bloodoxygen.viewholder.BloodOxygenGroupViewHolder;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;
import com.sellarel.mcloud.rafy.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 血氧仪历史记录
 * 
 */
public class BloodOxygenExpandableListAdapter extends BaseExpandableListAdapter implements Observer {

	/**
	 * Must stay index-aligned with children, because getChildrenCount(g) and getChildView read
	 * children.get(g) for every group g below groups.size().
	 */
	private List<MeasureStatistical> groups = new ArrayList<MeasureStatistical>();
	private List<List<BloodOxygen>> children = new ArrayList<List<BloodOxygen>>();
	/**
	 * Written only by getChildView, where it holds the type of the child being bound.
	 */
	private int currentChildType;
	private Context context;

	public BloodOxygenExpandableListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Keeps references to the given lists rather than copies, so later changes to them show after
	 * the next refresh. A null list fails at the next size lookup.
	 */
	public void setData(final List<MeasureStatistical> groups, List<List<BloodOxygen>> children) {
		this.children = children;
		this.groups = groups;

		notifyDataSetChanged();
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {

		// A healthy record gives type 0 and any other record gives type 1, which matches the count
		// of 2 from getChildTypeCount.
		if (children.get(groupPosition).get(childPosition).isHealthState()) {
			return 0;
		} else {
			return 1; // 有异
		}
	}

	@Override
	public int getChildTypeCount() {
		return 2;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// 获取该组的记录数
		return children.get(groupPosition).size();
	}

	@Override
	public Object getChild(int arg0, int arg1) {
		return null;
	}

	@Override
	public long getChildId(int arg0, int arg1) {

		// The id is just the child position, so two groups can share ids, which fits hasStableIds
		// returning false.
		return arg1;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean lastChild, View view, ViewGroup parent) {

		// A recycled view is reused as it is. Its holder was set in createChildView, and the type
		// is passed at bind time instead.
		if (view == null) {
			view = createChildView();
		}
		currentChildType = getChildType(groupPosition, childPosition);
		// Storing both positions on the view lets code that holds only the view recover which
		// record it shows.
		view.setTag(R.id.oxygen_history_list_sum_times, groupPosition);
		view.setTag(R.id.oxygen_history_list_child_time, childPosition);

		bindChildView(view, currentChildType, children.get(groupPosition).get(childPosition));
		return view;
	}

	private View createChildView() {

		View v = LayoutInflater.from(context).inflate(R.layout.fragment_oxygen_history_list_child_item, null);
		BloodOxygenChildViewHolder holder = new BloodOxygenChildViewHolder(v);
		v.setTag(holder);
		return v;
	}

	private void bindChildView(View v, int type, Object obj) {

		// The cast depends on the tag set in createChildView, so a view built any other way would
		// throw ClassCastException here.
		BloodOxygenChildViewHolder holder = (BloodOxygenChildViewHolder) v.getTag();
		holder.fillFromItem(obj, type);

	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public Object getGroup(int arg0) {
		return null;
	}

	@Override
	public long getGroupId(int arg0) {

		return arg0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isChecked, View view, ViewGroup parent) {

		if (view == null) {
			view = createGroupView();
		}
		view.setTag(R.id.oxygen_history_list_sum_times, groupPosition);
		// A child position of -1 marks this view as a group row rather than a record row.
		view.setTag(R.id.oxygen_history_list_child_time, -1);
		bindGroupView(view, isChecked, groups.get(groupPosition));
		return view;
	}

	// 创建父view
	private View createGroupView() {

		View v = LayoutInflater.from(context).inflate(R.layout.fragment_oxygen_history_list_item, null);
		BloodOxygenGroupViewHolder holder = new BloodOxygenGroupViewHolder(v);
		v.setTag(holder);
		return v;
	}

	private void bindGroupView(View v, boolean isChecked, Object obj) {

		BloodOxygenGroupViewHolder holder = (BloodOxygenGroupViewHolder) v.getTag();
		holder.fillFromItem(obj, isChecked);

	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

	@Override
	public void update(Observable observable, Object data) {
		// Any change in the observed source simply redraws the list from the current groups and
		// children.
		notifyDataSetChanged();

	}

}
