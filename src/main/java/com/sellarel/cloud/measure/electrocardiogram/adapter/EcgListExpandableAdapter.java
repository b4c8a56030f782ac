/*
 * Drives an expandable ECG history list whose groups come from the statistics list and whose
 * children come from the record list at the same group index. Group rows are filled by
 * HistoryViewHolder with the expanded flag, and child rows by EcgChildViewHolder with the child
 * type. Both holders are stored as the row's tag when the row is first inflated. setData swaps
 * both lists together and refreshes; as an Observer, any observable it is registered with also
 * triggers a refresh.
 */
package com.sellarel.cloud.measure.electrocardiogram.adapter;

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

    private Context context;
    /** 统计数据 */
    private List<MeasureStatistical> statistics = new ArrayList<MeasureStatistical>();
    /** 列表数据 */
    private List<List<Record>> records = new ArrayList<List<Record>>();
    /** 正常 */
    private int normalType = 0;
    /** 警告 */
    private int warningType = normalType + 1;
    /** 类型个数 */
    private int childTypeCount = warningType + 1;
    /**
     * Holds the last child type computed in getChildView and is overwritten on every call.
     */
    private int childType;

    public EcgListExpandableAdapter(Context context) {
        this.context = context;
    }

    /**
     * records must hold at least one list per statistics entry, since child lookups index it by
     * group position.
     */
    public void setData(List<MeasureStatistical> statistics, List<List<Record>> records) {
        this.records = records;
        this.statistics = statistics;
        notifyDataSetChanged();
    }

    @Override
    public void update(Observable observable, Object data) {
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return statistics.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An empty record list makes every group report no children; otherwise the list at the
        // group's index is counted.
        return records.size() == 0 ? 0 : records.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // The view methods read statistics and records directly, not through getGroup or getChild.
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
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
        // Ids are plain positions, so they do not follow an item when the data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // The warning count is compared with normalType's value 0: e.g. 0 warnings gives type 0,
        // and 3 warnings gives type 1.
        int warningTime = records.get(groupPosition).get(childPosition).getWarningTimes();
        if (warningTime == normalType)
            return normalType;
        return warningType;
    }

    @Override
    public int getChildTypeCount() {
        return childTypeCount;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Both child types inflate the same layout; the type reaches the holder only as
            // fillFromItem's second argument.
            convertView = newChildView();
        }
        childType = getChildType(groupPosition, childPosition);
        // Keyed tags record the group and child positions on the row without replacing the holder
        // stored under the plain tag.
        convertView.setTag(R.id.oxygen_history_list_sum_times, groupPosition);
        convertView.setTag(R.id.oxygen_history_list_child_time, childPosition);
        bindChildView(convertView, childType, records.get(groupPosition).get(childPosition));
        return convertView;
    }

    private View newChildView() {
        View itemView = LayoutInflater.from(context).inflate(R.layout.fragment_ecg_history_list_child_item, null);
        itemView.setTag(new EcgChildViewHolder(itemView));
        return itemView;
    }

    private void bindChildView(View itemView, int childType, Object item) {
        EcgChildViewHolder itemViewHolder = (EcgChildViewHolder) itemView.getTag();
        itemViewHolder.fillFromItem(item, childType);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = newGroupView();
        }
        // Groups index statistics directly, with positions bounded by getGroupCount.
        bindGroupView(convertView, isExpanded, statistics.get(groupPosition));
        return convertView;
    }

    private View newGroupView() {
        View itemView = LayoutInflater.from(context).inflate(R.layout.fragment_ecg_history_list_item, null);
        itemView.setTag(new HistoryViewHolder(itemView));
        return itemView;
    }

    private void bindGroupView(View convertView, boolean isExpand, Object item) {
        HistoryViewHolder historyViewHolder = (HistoryViewHolder) convertView.getTag();
        historyViewHolder.fillFromItem(item, isExpand);
    }
}
