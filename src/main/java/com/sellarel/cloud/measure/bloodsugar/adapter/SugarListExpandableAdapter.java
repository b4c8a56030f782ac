/*
 * Backs an expandable history list where each group is a statistics entry and its children are the
 * blood sugar records at the same index of a parallel list. setData swaps both lists together and
 * refreshes. Group i's children come from sugarLists.get(i), so the two lists must line up index
 * for index. Group and child rows are inflated once and keep their holder in the plain view tag.
 * They also carry the group and child positions under two keyed tags, with -1 as the child
 * position on a group row. As an Observer, any notification simply refreshes the list.
 */
package com.sellarel.cloud.measure.bloodsugar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.sellarel.cloud.measure.bloodsugar.holder.BloodSugarHistoryChildHolder;
import com.sellarel.cloud.measure.bloodsugar.holder.BloodSugarHistoryMonthHolder;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;
import com.sellarel.mcloud.rafy.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class SugarListExpandableAdapter extends BaseExpandableListAdapter implements Observer {

	private Context context;
	/**
	 * Both lists start empty, so before setData the list shows no groups.
	 */
	private List<MeasureStatistical> statistics = new ArrayList<MeasureStatistical>();
	private List<List<BloodSugar>> sugarLists = new ArrayList<List<BloodSugar>>();

	public SugarListExpandableAdapter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * The lists are stored by reference, not copied; neither may be null, since the count methods
	 * call size on them.
	 */
	public void setData(List<MeasureStatistical> statistics, List<List<BloodSugar>> sugarLists) {
		this.sugarLists = sugarLists;
		this.statistics = statistics;
		notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Throws IndexOutOfBoundsException if sugarLists has fewer entries than statistics has
		// groups.
		return (sugarLists.get(groupPosition)).size();
	}

	/**
	 * The list view requires every value returned by getChildType to be below this count.
	 */
	private int childTypeCount = 2;

	private int defaultChildType = 0;

	private int currentChildType;

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		BloodSugar sugar = (sugarLists.get(groupPosition)).get(childPosition);

		return defaultChildType;
	}

	@Override
	public int getChildTypeCount() {
		return childTypeCount;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView == null) {
			view = createChildView();
		} else {
			view = convertView;
		}
		// The type is computed on every bind and handed to the holder together with the record.
		currentChildType = getChildType(groupPosition, childPosition);
		// Both keyed tags are rewritten on every bind because a recycled view still carries the
		// positions of the row it last showed. Code holding only the view reads them to find its
		// group and record.
		view.setTag(R.id.sugar_history_list_sum_times, groupPosition);
		view.setTag(R.id.sugar_history_list_child_time, childPosition);

		bindChildView(view, currentChildType, (sugarLists.get(groupPosition)).get(childPosition));

		return view;
	}

	private View createChildView() {
		View view;
		view = LayoutInflater.from(context).inflate(R.layout.fragment_sugar_history_list_child_item, null);
		view.setTag(new BloodSugarHistoryChildHolder(view));
		return view;
	}

	private void bindChildView(View view, int mChildType, Object object) {
		BloodSugarHistoryChildHolder holder = (BloodSugarHistoryChildHolder) view.getTag();
		holder.fillFromItem(object, mChildType);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return statistics.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return statistics.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView == null) {
			view = createGroupView();
		} else {
			view = convertView;
		}

		view.setTag(R.id.sugar_history_list_sum_times, groupPosition);
		// A child position of -1 marks this view as a group header rather than a record row.
		view.setTag(R.id.sugar_history_list_child_time, -1);
		bindGroupView(view, isExpanded, statistics.get(groupPosition));
		return view;
	}

	/**
	 * 新建GroupView
	 */
	private View createGroupView() {
		View view = null;
		view = LayoutInflater.from(context).inflate(R.layout.fragment_sugar_history_list_group_item, null);
		view.setTag(new BloodSugarHistoryMonthHolder(view));
		return view;
	}

	/**
	 * 绑定区域数据
	 */
	private void bindGroupView(View view, boolean selected, Object object) {
		BloodSugarHistoryMonthHolder holder = (BloodSugarHistoryMonthHolder) view.getTag();
		// The expanded state is passed as the holder's selected flag, so the header can draw
		// differently when open.
		holder.fillFromItem(object, selected);
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions and change when the data changes, so the list view is told not to rely
		// on them.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void update(Observable observable, Object data) {
		onDataChanged();
		notifyDataSetChanged();
	}

	private void onDataChanged() {
	}

}
