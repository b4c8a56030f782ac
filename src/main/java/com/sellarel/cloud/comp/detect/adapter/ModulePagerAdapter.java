/*
 * Splits the module list into ViewPager pages of up to eleven modules, each shown by a
 * `ModuleFragment`. `setModules` triggers `notifyDataSetChanged`. `getItemPosition` then pushes
 * the new slice into each live fragment and returns `POSITION_NONE` only when the fragment reports
 * a change, so only changed pages are recreated.
 */
package com.sellarel.cloud.comp.detect.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.comp.detect.ModuleFragment;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.viewpager.IndicatorProvider;

import java.util.LinkedList;
import java.util.List;

public class ModulePagerAdapter extends FragmentPagerAdapter implements IndicatorProvider{
	private final int pageSize = 11;
	private List<ModuleFragment> fragments =new LinkedList<>();
	protected Context context;
	protected ContactPerson person;
	private List<ModuleController<?>> modules;
	
	public ModulePagerAdapter(FragmentManager fm,Context ctx,ContactPerson person) {
		super(fm);
		this.context=ctx;
		this.person=person;
	}
	
	public void setModules(List<ModuleController<?>> modules){
		this.modules=modules;
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		ModuleFragment fragment=ModuleFragment.newInstance();
		fragment.setPageData(position, getPageModules(position), person);
		// Pads with nulls up to `position` so that `add(position, …)` gets a valid index and does
		// not throw.
		while(fragments.size()<position){
			fragments.add(null);
		}
		fragments.add(position,fragment);
		return fragment;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The `FragmentManager` may hand back an existing fragment without calling `getItem`, so
		// the page slice is set again here.
		ModuleFragment f=(ModuleFragment)super.instantiateItem(container, position);
		f.setPageData(position, getPageModules(position), person);
		return f;
	}
	
	@Override
	public int getItemPosition(Object object) {
		ModuleFragment fragment=(ModuleFragment)object;
		int position=fragment.getPosition();
		fragment.setPageData(position, getPageModules(position), person);
		if(fragment.isDataChanged()){
			fragment.resetDataChanged();
			return POSITION_NONE;
		}else {
			return POSITION_UNCHANGED;
		}
	}

	@Override
	public int getCount() {
		if(modules==null)
			return 0;
		if(modules.isEmpty()){
			return 0;
		}
		// Rounds up: 23 modules give 23/11 = 2 full pages plus 1 for the remainder, so 3 pages; 22
		// modules give exactly 2.
		int residue=modules.size()%pageSize>0?1:0;
		return modules.size()/pageSize+residue;
	}
	
	private List<ModuleController<?>> getPageModules(int index) {
		// Both branches equal `index*pageSize`. For page 2 with 23 modules, begin is 22 and end is
		// 33, clamped to 23, so the page holds one module.
		int begin=index==0?index:index*pageSize;
		int end=(index+1)*pageSize;
		if(end>modules.size()){
			end=modules.size();
		}
		List<ModuleController<?>> mcs=new LinkedList<>();
		for(int j=begin;j<end;j++){
			mcs.add(modules.get(j));
		}
		return mcs;
	}

	@Override
	public int getIndicatorDrawableId(int position) {
		return R.drawable.selector_viewpager_indicator;
	}
	
}
