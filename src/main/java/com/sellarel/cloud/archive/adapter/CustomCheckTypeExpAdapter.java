/*
 * Expandable list for custom check records. Each group row shows a label, a formatted date and an
 * arrow that reflects whether the group is expanded; each child row shows only a formatted date.
 * Groups and child lists are parallel lists supplied together through setData. Views are reused
 * through data-binding objects kept in each view's tag.
 */
package com.sellarel.cloud.archive.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;
import com.sellarel.mcloud.kidney.databinding.DateItemBinding;
import com.sellarel.mcloud.kidney.databinding.LabelDateItemBinding;
import com.sellarel.mcloud.rafy.R;

import java.util.List;

/**
 * 其他类型
 */
public class CustomCheckTypeExpAdapter extends BaseExpandableListAdapter {


	/**
	 * Parallel to children: child list i belongs to group i.
	 */
	public List<CheckListFactor> groups;
	public List<List<CheckListFactor>> children;

	LayoutInflater inflater;

	public CustomCheckTypeExpAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps both references without copying and redraws the list.
	 */
	public void setData(List<CheckListFactor> groups, List<List<CheckListFactor>> children) {
		this.groups = groups;
		this.children = children;
		notifyDataSetChanged();
	}


	@Override
	public int getGroupCount() {
		// Null groups show an empty list; children is only read once groups exist.
		return groups != null ? groups.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null child list at a position means that group has no children, but the outer children
		// list itself must not be null.
		return children.get(groupPosition) == null ? 0 : children.get(groupPosition).size();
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
		// Child ids are only unique within their group; hasStableIds returns false accordingly.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		LabelDateItemBinding itemBinding;
		if (convertView != null) {
			itemBinding = (LabelDateItemBinding) convertView.getTag();
		} else {
			itemBinding = DataBindingUtil.inflate(inflater, R.layout.item_exp_custom_check_group, null, false);
			convertView = itemBinding.getRoot();
			convertView.setTag(itemBinding);
		}

		CheckListFactor group = (CheckListFactor) getGroup(groupPosition);
		itemBinding.labelText.setText(group.getItemLabel());
		itemBinding.dateText.setText(formatDate(group.getValueDate()));
		// The arrow points down when the group is expanded and right when it is collapsed.
		if (isExpanded) {
			itemBinding.rightImage.setImageResource(com.sellarel.mchat.R.drawable.arrow_down_color);
		} else {
			itemBinding.rightImage.setImageResource(com.sellarel.mchat.R.drawable.arrow_right_color);
		}

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		DateItemBinding itemBinding;
		if (convertView != null) {
			itemBinding = (DateItemBinding) convertView.getTag();
		} else {
			itemBinding = DataBindingUtil.inflate(inflater, R.layout.item_exp_custom_check_child, null, false);
			convertView = itemBinding.getRoot();
			convertView.setTag(itemBinding);
		}

		CheckListFactor child = (CheckListFactor) getChild(groupPosition, childPosition);
		itemBinding.dateText.setText(formatDate(child.getValueDate()));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Any failure, including a null or badly formatted date, yields an empty string instead of
	 * throwing.
	 */
	public String formatDate(String originDate) {
		try {
			return DateUtils.displayFormat.format(DateUtils.valueFormat.parse(originDate));
		} catch (Exception e) {
			return "";
		}
	}
}
