/*
 * Hosts the weight data center inside MeasureDataActivity: a pager with trend and history pages,
 * where swiping is disabled and page changes come through the tab indicator. The indicator's
 * listener records the selected index in currentPage, and share uses that index to call the
 * matching page fragment as a ShareAction. The action bar offers back, start measuring and share.
 * The measure button launches MeasureActivity for the account's own contact through the weight
 * flow module. onCreateView builds the pages and views, and onActivityCreated attaches the adapter
 * once the activity exists.
 */
package com.sellarel.cloud.measure.weight;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.CacheController;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.contact.cache.ContactPersonController;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.bloodoxygen.adapter.BloodOxygenPagerAdapter;
import com.sellarel.cloud.measure.weight.flow.WeightFlowModule;
import com.sellarel.cloud.share.ShareAction;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.profile.R;
import com.sellarel.widget.viewpager.PageEnableViewPager;
import com.sellarel.widget.viewpager.TabPageRecordIndicator;

import java.util.ArrayList;

public class WeightDataCenterFragment extends BaseFragment implements View.OnClickListener{
	
	private PageEnableViewPager viewPager;
	private TabPageRecordIndicator indicator;
	private BloodOxygenPagerAdapter pagerAdapter;

	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private int currentPage = 0;
	private MeasureDataActivity dataActivity;
	private ImageButton shareButton;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MeasureDataActivity, or this cast throws.
		dataActivity = (MeasureDataActivity) getActivity();
	}
	
	@Override
	protected void onVisible() {
		ActionBar supportActionBar = dataActivity.getSupportActionBar();
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View actionBarView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);
		TextView actionBarContent = (TextView) actionBarView.findViewById(R.id.actionbar_title);
		ImageButton imbLeft = (ImageButton) actionBarView.findViewById(com.sellarel.widget.R.id.actionbar_left);
		ImageButton imbMeasure = (ImageButton) actionBarView.findViewById(com.sellarel.mchat.R.id.actionbar_right_measure);
		shareButton = (ImageButton) actionBarView.findViewById(com.sellarel.mchat.R.id.actionbar_right);

		actionBarContent.setText(com.sellarel.mcloud.rafy.R.string.module_weight);
		imbLeft.setImageResource(com.sellarel.mcloud.rafy.R.drawable.public_ic_back);
		imbMeasure.setImageResource(com.sellarel.mcloud.rafy.R.drawable.selector_actionbar_bp_data_center);
		shareButton.setImageResource(com.sellarel.mcloud.rafy.R.drawable.detailsoftheresultsview_ic_share);
		
		// In verbose mode only, tapping the title refreshes the weight module's cache controller
		// for the current account, with all three arguments null.
		if(FrameworkFlags.verboseMode){
			// 仅仅是测试而已
			actionBarContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					((CacheController) DefaultModuleManager.getInstance()
							.getModuleByType(AccountProxy.getInstance().getCurrentAccount(), DeviceType2.WEIGHT)
							.getCacheController()).refresh(null,null,null);
				}
			});
		}

		imbLeft.setOnClickListener(this);
		imbMeasure.setOnClickListener(this);
		shareButton.setOnClickListener(this);

		supportActionBar.setCustomView(actionBarView, layoutParams);
		// 隐藏LOGO
		supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		
		supportActionBar.setDisplayShowCustomEnabled(true);
		if(supportActionBar.getCustomView() != null
				&& supportActionBar.getCustomView().getParent() != null){
			((Toolbar)supportActionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The order here fixes the tab order: index 0 is the trend page and index 1 the history
		// page, matching the tab titles in setupPagerAdapter.
		fragments.add(new WeightTrendFragment());
		fragments.add(new WeightHistoryFragment());
		View view = inflater.inflate(com.sellarel.mcloud.rafy.R.layout.fragment_bloodoxygen_datacenter, null);
		indicator = (TabPageRecordIndicator) view.findViewById(com.sellarel.subscribe.R.id.indicator);
		viewPager = (PageEnableViewPager) view.findViewById(com.sellarel.subscribe.R.id.viewpager);
		viewPager.setPagingEnabled(false);
		// The indicator must already be found above, because the listener is registered on it
		// rather than on the pager.
		setupPageListener();
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupPagerAdapter();
	}
	/**
	 * The adapter is created only once and reused, but it is reattached to the pager and indicator
	 * on every call, so a recreated view gets the existing pages. Nothing happens while no
	 * activity is attached.
	 */
	private void setupPagerAdapter(){
		
		if(getActivity()==null){
			return;
		}
		
		if(pagerAdapter==null){
			ArrayList<String> tabs = new ArrayList<String>();
			tabs.add("曲线");
			tabs.add("列表");
			pagerAdapter = new BloodOxygenPagerAdapter(getActivity(), getChildFragmentManager(), tabs);
			pagerAdapter.setFragments(fragments.toArray(new Fragment[0]));
			viewPager.setAdapter(pagerAdapter);
			indicator.setViewPager(viewPager);
		}
		
		viewPager.setAdapter(pagerAdapter);
		indicator.setViewPager(viewPager);
		indicator.notifyDataSetChanged();
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.sellarel.widget.R.id.actionbar_left:
			dataActivity.handleBack();
			break;
		case com.sellarel.mchat.R.id.actionbar_right_measure:
			startMeasure();
			break;
		case com.sellarel.mchat.R.id.actionbar_right:
			shareCurrentPage();
			break;
		}
	}
	
	/**
	 * Always measures for the account's own contact: a fresh self contact is selected on the
	 * weight flow module before MeasureActivity is launched.
	 */
	private void startMeasure(){
		WeightFlowModule weightFlowModule = (WeightFlowModule) MeasureFactory
				.getModuleByType(DeviceType2.WEIGHT).getMeasureFragmentProxy();
		weightFlowModule.selectContact(ContactPersonController.createSelfContact());
		MeasureActivity.launchWithFlags(dataActivity, weightFlowModule, false, false, false);
	}
	private void setupPageListener() {
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// Kept current so shareCurrentPage knows which page fragment to share.
				currentPage = arg0;
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	
	/**
	 * Each page fragment must implement ShareAction, or this cast throws.
	 */
	private void shareCurrentPage() {
		((ShareAction)fragments.get(currentPage)).execute();
	}
}
