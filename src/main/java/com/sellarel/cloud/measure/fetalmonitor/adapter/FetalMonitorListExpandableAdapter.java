/*
 * Expandable list with one MeasureStatistical summary per group and a list of FetalMonitor records
 * under each group. setData swaps in both lists together, so entry i of the children list belongs
 * to group i. Group and child rows are inflated only when no convertView is supplied, and each
 * keeps its holder as the plain tag. Each row also gets keyed tags for its group and child
 * position. Any Observable notification simply redraws from the current lists.
 */
package com.sellarel.cloud.measure.fetalmonitor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.sellarel.cloud.measure.fetalmonitor.holder.FetalMonitorItemHolder;
import com.sellarel.cloud.measure.fetalmonitor.holder.MeasureStatisticalHolder;
import com.sellarel.mcloud.data.bean.dbtable.FetalMonitor;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;
import com.sellarel.mcloud.rafy.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class FetalMonitorListExpandableAdapter extends BaseExpandableListAdapter implements Observer {

    private Context context;
    private List<MeasureStatistical> groups = new ArrayList<MeasureStatistical>();
    /**
     * Indexed by group position in getChildrenCount and getChildView, so it needs at least as many
     * entries as groups.
     */
    private List<List<FetalMonitor>> childrenItems = new ArrayList<List<FetalMonitor>>();

    public FetalMonitorListExpandableAdapter(Context context) {
        this.context = context;
    }

    /**
     * The caller's lists are kept by reference, not copied. Both must be non-null, and the
     * children list must line up with the groups index by index.
     */
    public void setData(List<MeasureStatistical> g, List<List<FetalMonitor>> c) {
        childrenItems = c;
        groups = g;

        notifyDataSetChanged();
    }

    private int childTypeCount = 2;

    @Override
    public int getChildrenCount(int groupPosition) {
        return childrenItems.get(groupPosition).size();
    }

    @Override
    public int getChildTypeCount() {
        return childTypeCount;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Row data reaches the holders straight from the lists, so this accessor is not used for
        // binding.
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are just positions and are not stable across data changes, which matches
        // hasStableIds returning false.
        return childPosition;
    }

    private int groupViewType = 0;
    private int childViewType = 1;

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled convertView already carries its holder, so only a new row is inflated.
            convertView = createChildView();
        }
        // getChildType is not overridden here, so the inherited BaseExpandableListAdapter value is
        // what the holder receives.
        currentChildType = getChildType(groupPosition, childPosition);
        // These keyed tags store the row's group and child positions without replacing the holder
        // kept in the plain tag.
        convertView.setTag(R.id.tv_fhr_history_list_sum_times, groupPosition);
        convertView.setTag(R.id.tv_fhr_history_list_child_time, childPosition);
        bindChildView(convertView, currentChildType, childrenItems.get(groupPosition).get(childPosition));
        return convertView;
    }

    private View createChildView() {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_fhm_history_list_child_item, null);
        FetalMonitorItemHolder holder =new FetalMonitorItemHolder(view);
        view.setTag(holder);
        return view;
    }

    /**
     * Overwritten on each getChildView call, so it only ever holds the type of the last child
     * bound.
     */
    private int currentChildType;

    private void bindChildView(View view, int childType, Object item) {
        // The cast holds because createChildView put a FetalMonitorItemHolder in the plain tag.
        FetalMonitorItemHolder holder = (FetalMonitorItemHolder) view.getTag();
        holder.fillFromItem(item,childType);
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
        convertView.setTag(R.id.tv_fhr_history_list_sum_times, groupPosition);
        // A child position of -1 lets code that reads these tags tell a group row from a child
        // row, whose child position is 0 or higher.
        convertView.setTag(R.id.tv_fhr_history_list_child_time, -1);
        // The expanded state is passed along so the holder can render the group to match.
        bindGroupView(convertView, isExpanded, groups.get(groupPosition));
        return convertView;
    }

    private View createGroupView() {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_fhr_history_list_group_item, null);
        MeasureStatisticalHolder holder = new MeasureStatisticalHolder(view);
        view.setTag(holder);
        return view;
    }

    private void bindGroupView(View view, boolean isExpanded, Object item) {
        MeasureStatisticalHolder holder = (MeasureStatisticalHolder) view.getTag();
        holder.fillFromItem(item, isExpanded);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int group, int child) {
        return true;
    }

    @Override
    public void update(Observable observable, Object data) {
        // The data argument is ignored; any change in the observed object triggers a full redraw
        // from the current lists.
        notifyDataSetChanged();
    }

}
