package com.sellarel.cloud.comp.detect;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.comp.detect.adapter.EquipmentGridAdapter;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.rafy.R;

import java.util.List;

/**
 * One page of the measure centre: a grid of the device modules of the page, for one person. It
 * notes when the page is given other modules or another person, so the pager can rebuild it.
 */
public class ModuleFragment extends Fragment {

	private int position;
	private List<ModuleController<?>> modules;
	private ContactPerson person;
	private boolean dataChanged;
	private EquipmentGridAdapter adapter;

	public static ModuleFragment newInstance() {
		return new ModuleFragment();
	}

	public void setPageData(int position, List<ModuleController<?>> modules, ContactPerson person) {
		if (this.modules != null && (!this.modules.equals(modules) || this.person != person)) {
			dataChanged = true;
		}
		this.position = position;
		this.modules = modules;
		this.person = person;
		if (adapter != null && !dataChanged) {
			adapter.setModules(modules);
		}
	}

	public int getPosition() {
		return position;
	}

	public boolean isDataChanged() {
		return dataChanged;
	}

	public void resetDataChanged() {
		dataChanged = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GridView grid = (GridView) inflater.inflate(R.layout.fragment_module_grid, container, false);
		adapter = new EquipmentGridAdapter(getActivity(), person);
		adapter.setModules(modules);
		grid.setAdapter(adapter);
		return grid;
	}
}
