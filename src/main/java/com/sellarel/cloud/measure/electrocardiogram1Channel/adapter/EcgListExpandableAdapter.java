/*
 * Backs an expandable ECG history list in which each MeasureStatistical is a group header and the
 * Record list at the same index in childRecords holds its rows. setData swaps both lists and
 * refreshes, while update, as an Observer, only refreshes. Group views get a HistoryViewHolder and
 * are refilled with their statistics and expansion state. Child views get an EcgChildViewHolder
 * and are refilled with their Record plus a type number: 0 for no warnings, 1 otherwise.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.sellarel.cloud.measure.electrocardiogram.adapter2.HistoryViewHolder;
import com.sellarel.mcloud.data.bean.dbtable.Record;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;
import com.sellarel.mcloud.rafy.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class EcgListExpandableAdapter extends BaseExpandableListAdapter implements Observer {

	/**
	 * 大组集合{@link MeasureStatistical}
	 */
	private List<MeasureStatistical> groups = new ArrayList<MeasureStatistical>();
	/**
	 * 小组集合
	 */
	private List<List<Record>> childRecords = new ArrayList<List<Record>>();

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Returns 0 while no child lists are loaded; otherwise childRecords must hold a list for every
	 * group index, or get throws IndexOutOfBoundsException.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return childRecords.size() == 0 ? 0 : childRecords.get(groupPosition).size();
	}

	private Context context;
	/**
	 * Two child types are reported, but both come from the same layout and holder class.
	 */
	private int childTypeCount = 2;
	private int normalChildType = 0;
	private int warningChildType = 1;
	private int childType;

	/**
	 * Any Record with a nonzero warning count is type 1, so the list keeps separate recycle pools
	 * for warned and unwarned rows.
	 */
	@Override
	public int getChildType(int groupPosition, int childPosition) {
		int result;
		if (childRecords.get(groupPosition).get(childPosition).getWarningTimes() == 0) {
			result = normalChildType;
		} else {
			result = warningChildType;
		}

		return result;
	}

	@Override
	public int getChildTypeCount() {
		return childTypeCount;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = createChildView();
		}

		// The computed type is also passed to fillFromItem as its extra argument.
		childType = getChildType(groupPosition, childPosition);
		// Group and child positions go under keyed tags, separate from the unkeyed tag holding the
		// view holder, so code holding the view can recover both.
		convertView.setTag(R.id.oxygen_history_list_sum_times, groupPosition);
		convertView.setTag(R.id.oxygen_history_list_child_time, childPosition);
		bindChildView(convertView, childType, childRecords.get(groupPosition).get(childPosition));
		return convertView;
	}

	/**
	 * The holder is stored as the view's tag here, and bindChildView depends on that tag being an
	 * EcgChildViewHolder.
	 */
	private View createChildView() {
		View v = LayoutInflater.from(context).inflate(R.layout.fragment_ecg_history_list_child_item, null);

		EcgChildViewHolder holder = new EcgChildViewHolder(v);
		v.setTag(holder);
		return v;
	}

	private void bindChildView(View v, int childType, Object item) {
		EcgChildViewHolder holder = (EcgChildViewHolder) v.getTag();
		holder.fillFromItem(item, childType);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = createGroupView();
		}
		bindGroupView(convertView, isExpanded, groups.get(groupPosition));
		return convertView;
	}

	private View createGroupView() {
		View v = LayoutInflater.from(context).inflate(R.layout.fragment_ecg_history_list_item, null);
		HistoryViewHolder holder = new HistoryViewHolder(v);
		v.setTag(holder);
		return v;
	}

	private void bindGroupView(View v, boolean isExpanded, Object item) {
		HistoryViewHolder holder = (HistoryViewHolder) v.getTag();
		holder.fillFromItem(item, isExpanded);
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public EcgListExpandableAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Both lists are kept by reference, not copied, and must line up by index.
	 */
	public void setData(List<MeasureStatistical> statisticals, List<List<Record>> childRecords) {
		this.childRecords = childRecords;
		this.groups = statisticals;
		notifyDataSetChanged();
	}

	/**
	 * Any Observable this adapter is registered with only triggers a redraw; the lists are not
	 * touched.
	 */
	@Override
	public void update(Observable observable, Object data) {
		notifyDataSetChanged();
	}
}
