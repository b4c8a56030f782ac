/*
 * Feeds an ExpandableListView with month groups and their fetal movement records. setData swaps in
 * both lists at once and then refreshes. getGroupView passes each month's statistic to a
 * MonthStatHolder kept as the view's plain tag. getChildView fills a row with the record's day,
 * its hour and minute, and its count. Every row view also carries its group and child positions as
 * keyed tags, so a click handler can find the item from the view alone. As an Observer, the
 * adapter redraws whenever an observed object notifies it.
 */
package com.sellarel.cloud.measure.fetalmovement.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.sellarel.cloud.measure.fetalheart.holder.MonthStatHolder;
import com.sellarel.cloud.base.util.TimeFormatter;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.dbtable.FetalMovement;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;
import com.sellarel.mcloud.rafy.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 胎动历史: months with their fetal movement counts under them. children.get(i) holds the records
 * shown under groups.get(i).
 */
public class FetalMovementListExpandableAdapter extends BaseExpandableListAdapter implements Observer {
	/** 上下文 */
	private Context context;
	/** 存放显示的数据 */
	private List<MeasureStatistical> groups = new ArrayList<MeasureStatistical>();
	/**
	 * Must hold one inner list per group, in the same order. getChildrenCount and getChildView
	 * index it by group position, so a list shorter than groups throws IndexOutOfBoundsException.
	 */
	private List<List<BaseMeasureData>> children = new ArrayList<List<BaseMeasureData>>();

	private int childType;
	/**
	 * Returned by getChildTypeCount, so the list view keeps two recycle pools for child rows.
	 */
	private int childTypeCount = 2;
	private int defaultChildType = 0;
	private int defaultGroupType = 1;

	public FetalMovementListExpandableAdapter(Context context) {
		this.context = context;
	}

	/**
	 * The cast is unchecked, so a wrongly typed argument fails only later, when a child is read
	 * during binding.
	 */
	public void setData(List<MeasureStatistical> data, Object children) {
		// Both lists are replaced before notifyDataSetChanged, so the list is never redrawn with
		// groups and children from different data sets.
		this.children = (List<List<BaseMeasureData>>) children;
		this.groups = data;
		notifyDataSetChanged();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// An empty inner list gives a month with no rows under it.
		return children.get(groupPosition).size();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;

	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions. hasStableIds returns false, so the list does not rely on them
		// across data changes.
		return childPosition;

	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getChildTypeCount() {
		return childTypeCount;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// A recycled row keeps its inflated layout, and every field is overwritten below.
		if (convertView == null) {
			convertView=createChildView();
		}
		// BaseExpandableListAdapter's default getChildType returns 0 for every row, unless a
		// subclass overrides it.
		childType = getChildType(groupPosition, childPosition);
		// Positions are stored as keyed tags. Group views store -1 as the child position, which
		// tells them apart from child rows.
		convertView.setTag(R.id.tv_fhr_history_list_sum_times, groupPosition);
		convertView.setTag(R.id.tv_fhr_history_list_child_time, childPosition);
		// The element passed here must be a FetalMovement, because bindChildView casts it.
		bindChildView(convertView, childType, children.get(groupPosition).get(childPosition));
		return convertView;
	}

	private View createChildView(){
		// With a null parent, the inflater drops the layout params of the item's root.
		return LayoutInflater.from(context).inflate(R.layout.fragment_fhr_history_list_child_item, null);
	}
	
	private void bindChildView(View itemView,int type,Object data){
		// Throws ClassCastException if a child list holds another BaseMeasureData subtype. A null
		// average count is shown as "--".
		FetalMovement item = (FetalMovement) data;
		((TextView) itemView.findViewById(R.id.tv_fhr_history_list_child_date)).setText(TimeFormatter.formatDayOfMonth(item.getMeasureTime()));
		((TextView) itemView.findViewById(R.id.tv_fhr_history_list_child_time)).setText(TimeFormatter.formatHourMinute(item.getMeasureTime()));
		((TextView) itemView.findViewById(R.id.tv_fhr_history_list_child_num)).setText(item.getAvgFetal() == null ? "--" : String.valueOf(item.getAvgFetal()));
		((TextView) itemView.findViewById(R.id.tv_fhr_history_list_child_unit)).setText(R.string.heart_movement_unit);
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Recycled group views must carry a MonthStatHolder tag, because bindGroupView casts the
		// tag to that type.
		if (convertView == null) {
			convertView=createGroupView();
		}
		convertView.setTag(R.id.tv_fhr_history_list_sum_times, groupPosition);
		// The group position is written on every bind, because a recycled view may have shown
		// another month.
		convertView.setTag(R.id.tv_fhr_history_list_child_time, -1);
		bindGroupView(convertView, isExpanded, groups.get(groupPosition));
		return convertView;

	}

	private View createGroupView(){
		View convertView=LayoutInflater.from(context).inflate(R.layout.fragment_fhr_history_list_group_item, null);
		// The holder is the view's plain tag. The keyed tags set in getGroupView use ids, so they
		// do not overwrite it.
		convertView.setTag(new MonthStatHolder(convertView));
		return convertView;
	}
	
	private void bindGroupView(View itemView,boolean isExpanded,Object data){
		((MonthStatHolder)itemView.getTag()).fillFromItem(data, isExpanded);
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row can be clicked.
		return true;
	}

	@Override
	public void update(Observable observable, Object data) {
		// Only redraws. The data itself is replaced through setData.
		notifyDataSetChanged();
	}
}
