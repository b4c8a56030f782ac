/*
 * Lists ModuleController objects, and each row is the controller's own equipment indicator view
 * rather than an inflated layout. A null list is treated as empty: the count is zero and getModule
 * returns null.
 */
package com.sellarel.cloud.setting.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sellarel.cloud.base.controller.module.ModuleController;

import java.util.List;

public class ModuleListAdapter extends BaseAdapter {

	private List<ModuleController<?>> modules;

	public ModuleListAdapter(List<ModuleController<?>> list) {
		this.modules = list;
	}

	@Override
	public int getCount() {
		// Only null counts as missing; an empty list gives zero through size().
		return !hasModules() ? 0 : modules.size();
	}

	@Override
	public Object getItem(int position) {
		return getModule(position);
	}

	public ModuleController<?> getModule(int position) {
		return !hasModules() ? null : modules.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// The row view comes from the controller, so this adapter never inflates or binds anything
		// itself.
		View indicator = getModule(position).getEquipmentIndicator();
		if (convertView != indicator) {
			// The row always shows its own controller's equipment indicator. A recycled
			// convertView is returned only when it is that indicator.
			view = indicator;
		}
		return view;
	}

	private boolean hasModules() {
		return modules != null;
	}
}
