/*
 * Shows blood pressure data in three tabs, curve, statistics and list, and installs an action bar
 * whose buttons act on the current tab. The three tab fragments are created once with this
 * fragment, and the tab adapter that wraps them is built only on the first call to initPager.
 * Swipe paging is disabled, and a page listener on the tab indicator keeps mCurrentPagerIndex up
 * to date. That index decides which tab fragment receives the right action button's click, and it
 * restores the selected tab whenever the view is rebuilt. Call order matters: onCreateView finds
 * the views and sets the listener before onActivityCreated binds the adapter.
 */
package com.sellarel.cloud.measure.bloodpressure;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBar.LayoutParams;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.util.NetworkUtils;
import com.sellarel.framework.util.CheckListHelper;
import com.sellarel.profile.R;
import com.sellarel.subscribe.adapter.TabPagerAdapter;
import com.sellarel.widget.viewpager.PageEnableViewPager;
import com.sellarel.widget.viewpager.PageIndicator;
import com.sellarel.widget.viewpager.TabPageRecordIndicator;

import java.util.ArrayList;

public class BloodPressureDataCenterFragment extends BaseFragment implements
		View.OnClickListener {

	private PageIndicator tabIndicator;
	private PageEnableViewPager pager;

	private ImageButton mImgbtnActionRight;

	private boolean mIsReady = false;

	private MeasureDataActivity mdActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Once super.onAttach has returned, getActivity() returns the activity passed in, so this
		// matches using the parameter directly.
		mdActivity = (MeasureDataActivity) getActivity();
	}

	@Override
	protected void onVisible() {

		ActionBar actionBar = mdActivity.getSupportActionBar();
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.custom_actionbar_with_image, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.actionbar_title);
		tvTitle.setText(com.sellarel.mcloud.rafy.R.string.module_bloodpressure);
		// The title is clickable only in verbose mode, and its click refreshes the curve tab; see
		// onClick.
		if (FrameworkFlags.verboseMode)
			tvTitle.setOnClickListener(this);

		ImageButton mImgbtnBack = (ImageButton) view
				.findViewById(com.sellarel.widget.R.id.actionbar_left);

		CheckListHelper.checkNotNull(mdActivity, "mdActivity");

		mImgbtnActionRight = (ImageButton) view
				.findViewById(com.sellarel.mchat.R.id.actionbar_right);

		ImageButton mImgbtnRecipe = (ImageButton) view
				.findViewById(com.sellarel.mchat.R.id.actionbar_right_measure);

		mImgbtnBack.setImageResource(com.sellarel.mcloud.rafy.R.drawable.public_ic_back);
		mImgbtnRecipe
				.setImageResource(com.sellarel.mcloud.rafy.R.drawable.selector_actionbar_bp_data_center);
		mImgbtnActionRight
				.setImageResource(com.sellarel.mcloud.rafy.R.drawable.detailsoftheresultsview_ic_share);

		mImgbtnBack.setOnClickListener(this);
		mImgbtnRecipe.setOnClickListener(this);
		mImgbtnActionRight.setOnClickListener(this);

		actionBar.setCustomView(view, lp);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		if (actionBar.getCustomView() != null
				&& actionBar.getCustomView().getParent() != null)
			((Toolbar) actionBar.getCustomView().getParent())
					.setContentInsetsAbsolute(0, 0);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				com.sellarel.mcloud.rafy.R.layout.fragment_bloodpressure_datacenter, container, false);

		tabIndicator = (TabPageRecordIndicator) rootView.findViewById(com.sellarel.subscribe.R.id.indicator);
		pager = (PageEnableViewPager) rootView.findViewById(com.sellarel.subscribe.R.id.viewpager);
		// With paging disabled, the page changes only through the tab indicator, so the index
		// updated by its listener tracks every change.
		pager.setPagingEnabled(false);

		// This must follow the findViewById calls above, because it registers the listener on
		// tabIndicator.
		initPageListener();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initPager();
	}

	private void initPager() {

		if (getActivity() == null)
			return;

		// The adapter and its fragment array outlive the view, so they are built only once. On
		// later view recreations they are rebound to the newly inflated pager below.
		if (adapter == null) {
			ArrayList<String> titles = new ArrayList<String>();
			titles.add(getString(com.sellarel.mcloud.rafy.R.string.data_curve));
			titles.add(getString(com.sellarel.mcloud.rafy.R.string.data_stat));
			// Title order must match the fragments array: index 0 is the curve, 1 the statistics,
			// 2 the list.
			titles.add(getString(com.sellarel.mcloud.rafy.R.string.data_list));

			adapter = new TabPagerAdapter(getActivity(),
					getChildFragmentManager(), titles);
			adapter.setFragments(fragments);

			pager.setAdapter(adapter);
			// A limit of 2 around any of three pages covers all of them, so every tab stays alive
			// while it is off screen.
			pager.setOffscreenPageLimit(2);
			tabIndicator.setViewPager(pager);
		}

		// Restores the last selected tab without animation. For example, if the statistics tab was
		// open when the view was destroyed, mCurrentPagerIndex is 1 and the new pager opens on
		// page 1.
		final int selected = mCurrentPagerIndex;
		pager.setAdapter(adapter);
		pager.setOffscreenPageLimit(2);
		tabIndicator.setViewPager(pager);
		tabIndicator.notifyDataSetChanged();
		pager.setCurrentItem(selected, false);
	}

	/**
	 * Created when this fragment is constructed, so each tab keeps the same fragment instance for
	 * this fragment's lifetime, and array positions equal tab positions.
	 */
	private Fragment[] fragments = new Fragment[] {
			new BloodPressureCurveFragment(),
			new BloodPressureStatisticsFragment(),
			new BloodPressureListTabFragment() };
	private TabPagerAdapter adapter;

	/**
	 * Written by the page listener and read by initPager and handleActionClick; it starts at 0,
	 * the curve tab.
	 */
	private int mCurrentPagerIndex = 0;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == com.sellarel.widget.R.id.actionbar_left) {
			mdActivity.handleBack();
		} else if (id == com.sellarel.mchat.R.id.actionbar_right) {
			handleActionClick();
		} else if (id == com.sellarel.mchat.R.id.actionbar_right_measure) {
			openMeasure();
		} else if (id == R.id.actionbar_title && FrameworkFlags.verboseMode) {

			// Index 0 always holds the curve fragment, but the instanceof check guards against
			// reordering.
			Fragment fragment = fragments[0];
			if (fragment instanceof BloodPressureCurveFragment) {
				BloodPressureCurveFragment curveFragment = ((BloodPressureCurveFragment) fragment);
				curveFragment.refresh();
			}

		}
	}

	/**
	 * Starts a measurement using the blood pressure module's measure fragment proxy, taken from
	 * MeasureFactory.
	 */
	private void openMeasure() {
		MeasureActivity.launchWithFlags(mdActivity, MeasureFactory.getModuleByType(
				DeviceType2.BP).getMeasureFragmentProxy(), false, false, false);
	}

	private void initPageListener() {
		tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Only onPageSelected is used; the scroll callbacks do nothing.
				mCurrentPagerIndex = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	private void handleActionClick() {
		// The index comes from the page listener, so it matches the tab shown to the user.
		Fragment fragment = fragments[mCurrentPagerIndex];
		boolean isListTabFragment = fragment instanceof BloodPressureListTabFragment;
		// 只有在非列表fragment中进行判断
		if (!isListTabFragment
				&& !NetworkUtils.isNetworkAvailable(getActivity())) {
			ErrorDialogManager.showErrorDialog(getActivity(),
					13,
					18100, true);
			return;
		}

		// Each tab exposes a different entry point: the curve and list tabs use performAction, the
		// statistics tab uses execute.
		if (fragment instanceof BloodPressureCurveFragment) {
			BloodPressureCurveFragment curveFragment = ((BloodPressureCurveFragment) fragment);
			curveFragment.performAction();
		} else if (fragment instanceof BloodPressureStatisticsFragment) {
			BloodPressureStatisticsFragment statisticsFragment = ((BloodPressureStatisticsFragment) fragment);
			statisticsFragment.execute();
		} else if (isListTabFragment) {
			BloodPressureListTabFragment listTabFragment = (BloodPressureListTabFragment) fragment;
			listTabFragment.performAction();
		}
	}
}
