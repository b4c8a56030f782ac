/*
 * Feeds an ExpandableListView with month groups and their weight records. The data comes from two
 * parallel lists set together by setData, where children.get(i) holds the records of
 * groups.get(i). Group rows reuse the blood-oxygen group layout and holder, and they carry the
 * parsed month and record count as keyed tags for code that reads the view. Child rows are rebound
 * on every call, click handler included. The adapter also observes a controller: each update
 * redraws and hands the current group list to the data listener.
 */
package com.sellarel.cloud.measure.weight.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.sellarel.cloud.measure.bloodoxygen.viewholder.BloodOxygenGroupViewHolder;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;
import com.sellarel.mcloud.rafy.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The weight history by month: a month row (month, count, abnormal count; tagged with the month
 * number and the count) and a row for each record with its time, weight and BMI. A click on a
 * record goes to the child click listener; each change of the observed controller redraws the
 * list and tells the data listener.
 */
public class WehigtMonHisotryListAdapter extends BaseExpandableListAdapter implements Observer {

	/** Told when the records of the list change. */
	public interface OnDataChangedListener {
		void onDataChanged(Object value);
	}

	private final Context context;
	/**
	 * Both lists start empty so the counts are zero before setData; setData replaces both by
	 * reference, so they must stay the same length.
	 */
	private List<MeasureStatistical> groups = new ArrayList<MeasureStatistical>();
	private List<List<WeightEntity>> children = new ArrayList<List<WeightEntity>>();
	private ExpandableListView.OnChildClickListener childClickListener;
	private OnDataChangedListener dataChangedListener;

	public WehigtMonHisotryListAdapter(Context context) {
		this.context = context;
	}

	public void setOnChildClickListener(ExpandableListView.OnChildClickListener listener) {
		childClickListener = listener;
	}

	public void setOnDataChangedListener(OnDataChangedListener listener) {
		dataChangedListener = listener;
	}

	public void setData(List<MeasureStatistical> groups, List<List<WeightEntity>> children) {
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
		// Each group needs an entry in children; a missing one makes this get throw
		// IndexOutOfBoundsException.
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
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they change whenever the lists change.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.fragment_oxygen_history_list_item, null);
			// The holder is set once as the view's unkeyed tag; the keyed tags below do not
			// replace it, so getTag() still returns the holder.
			view.setTag(new BloodOxygenGroupViewHolder(view));
		}
		MeasureStatistical month = groups.get(groupPosition);
		// Keyed tags hold numbers parsed from the month text and the count text, e.g. "03月" gives
		// 3 and "12" gives 12.
		view.setTag(R.id.weight_history_list_month, number(month.getMeasureMonth()));
		view.setTag(R.id.weight_history_list_sum_times, number(month.getMeasureSumTimes()));
		((BloodOxygenGroupViewHolder) view.getTag()).fillFromItem(month, isExpanded);
		return view;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup parent) {
		if (view == null) {
			// Child rows have no holder, so the three text views are looked up on every bind.
			view = LayoutInflater.from(context).inflate(R.layout.list_item_record, null);
		}
		// The record time is multiplied by 1000 before formatting and shows only day and time,
		// since the month is on the group row.
		final WeightEntity entity = children.get(groupPosition).get(childPosition);
		((TextView) view.findViewById(R.id.tv_record_time)).setText(DateUtils.format(entity.getMeasureTime() * 1000, "dd HH:mm"));
		((TextView) view.findViewById(R.id.tv_record_value1)).setText(entity.getWeight() + "kg");
		((TextView) view.findViewById(R.id.tv_record_value2)).setText("BMI " + entity.getBMI());
		// Set again on each bind because a reused row would otherwise report the positions of the
		// row it showed before.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (childClickListener != null) {
					// The parent is passed as null, and the child position also serves as the id,
					// matching getChildId.
					childClickListener.onChildClick(null, v, groupPosition, childPosition, childPosition);
				}
			}
		});
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void update(Observable observable, Object data) {
		// Redraws from the lists already held; the observed data is not read here.
		notifyDataSetChanged();
		if (dataChangedListener != null) {
			// Hands over the group list, not the observed data.
			dataChangedListener.onDataChanged(groups);
		}
	}

	/** The number in a count or month text ("3", "03月"), 0 without one. */
	private static int number(String text) {
		// Strips every non-digit and treats null as empty, so "2023年03月" would give 202303;
		// Integer.parseInt throws on digit runs beyond int range.
		String digits = text == null ? "" : text.replaceAll("\\D", "");
		return TextUtils.isEmpty(digits) ? 0 : Integer.parseInt(digits);
	}
}
