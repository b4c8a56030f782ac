/*
 * Hosts the urinalysis data center: three child pages (trend curve, statistics and history list)
 * in a non-swiping ViewPager with a tab indicator, under a custom action bar with back, measure
 * and share buttons. onCreateView builds the pages and finds the pager views. onActivityCreated
 * schedules creation of the adapter that ties pages and tab titles together. The indicator's page
 * listener records the selected page, and the share button uses that record to pick which page to
 * share. The back and measure actions go to the hosting MeasureDataActivity.
 */
package com.sellarel.cloud.measure.urinalysis;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.bloodoxygen.adapter.BloodOxygenPagerAdapter;
import com.sellarel.cloud.share.ShareAction;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.profile.R;
import com.sellarel.widget.viewpager.PageEnableViewPager;
import com.sellarel.widget.viewpager.PageIndicator;
import com.sellarel.widget.viewpager.TabPageRecordIndicator;

import java.util.ArrayList;

/*** 尿常规数据中心容器点 */
public class UrinalysisDataCenterFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Set in onAttach by casting the host, so this fragment only works inside a
	 * MeasureDataActivity; any other host throws ClassCastException.
	 */
	private MeasureDataActivity				activity;

	private PageEnableViewPager					viewPager;
	private BloodOxygenPagerAdapter	pagerAdapter;
	private PageIndicator							indicator;
	// 图表分享
	private ImageButton						shareButton;

	private ArrayList<Fragment>					pages	= new ArrayList<Fragment>();

	/**
	 * Runs posted work on the main thread and is used to defer adapter setup.
	 */
	private Handler	handler	= new Handler();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (MeasureDataActivity) getActivity();
	}

	/**
	 * Each call inflates a fresh action bar view and replaces the activity's custom view, so the
	 * buttons and their listeners are recreated every time.
	 */
	@Override
	protected void onVisible() {

		// 加载自定义的ActionBar
		ActionBar actionBar = activity.getSupportActionBar();
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.custom_actionbar_with_image, null);

		// title
		TextView titleTextView = (TextView) view
				.findViewById(R.id.actionbar_title);
		// left
		ImageButton leftImageButton = (ImageButton) view
				.findViewById(com.sellarel.widget.R.id.actionbar_left);
		// right_measure
		ImageButton rightMeasureImageButton = (ImageButton) view
				.findViewById(com.sellarel.mchat.R.id.actionbar_right_measure);
		// right
		shareButton = (ImageButton) view.findViewById(com.sellarel.mchat.R.id.actionbar_right);

		// Passing a resource id makes the TextView load the module's string resource.
		titleTextView.setText((com.sellarel.mcloud.rafy.R.string.module_urinalysis));
		leftImageButton.setImageResource(com.sellarel.mcloud.rafy.R.drawable.public_ic_back);
		rightMeasureImageButton
				.setImageResource(com.sellarel.mcloud.rafy.R.drawable.settingview_navibar_ic_detect);
		shareButton
				.setImageResource(com.sellarel.mcloud.rafy.R.drawable.detailsoftheresultsview_ic_share);
		// leftImageButton 监听器设定
		leftImageButton.setOnClickListener(this);
		// rightMeasureImageButton 监听器设定
		rightMeasureImageButton.setOnClickListener(this);
		// shareButton 监听器设定
		shareButton.setOnClickListener(this);

		actionBar.setCustomView(view, layoutParams);

		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);

		// The custom view's parent is cast to Toolbar to zero its insets so the bar fills the
		// width.
		if (actionBar.getCustomView() != null
				&& actionBar.getCustomView().getParent() != null) {
			((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Page order must match the tab titles added in setupPagerAdapter: curve, statistics, list.
		// currentPage indexes this list when sharing.
		pages.add(UrinalysisTrendFragment.newInstance());
		UrinalysisStatisticFragment statistics = new UrinalysisStatisticFragment();
		Bundle bundle = new Bundle();
		bundle.putString("data_stat", "data_stat");
		statistics.setArguments(bundle);
		pages.add(statistics);
		UrinalysisHistoryFragment list = new UrinalysisHistoryFragment();
		Bundle bundle2 = new Bundle();
		bundle2.putString("data_list", "data_list");
		list.setArguments(bundle2);
		pages.add(list);

		View view = inflater.inflate(com.sellarel.mcloud.rafy.R.layout.fragment_bloodoxygen_datacenter,
				null);
		// The view is looked up as TabPageRecordIndicator but is stored through the PageIndicator
		// type.
		indicator = (TabPageRecordIndicator) view.findViewById(com.sellarel.subscribe.R.id.indicator);
		viewPager = (PageEnableViewPager) view.findViewById(com.sellarel.subscribe.R.id.viewpager);
		// The pager is set not to page by swiping.
		viewPager.setPagingEnabled(false);
		// This must come after the indicator is found, because the listener is attached to the
		// indicator.
		setupPageListener();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupPagerAdapter();
	}

	/**
	 * 确保ViewPage中的Adapter更新。
	 */
	private void setupPagerAdapter() {
		// A detached fragment has no window to post to, so setup is skipped.
		if (getActivity() == null) {
			return;
		}
		Window window = getActivity().getWindow();
		// The work is posted to the decor view and then again through handler, so the adapter is
		// set two main-loop turns later rather than during view creation.
		window.getDecorView().post(new Runnable() {

			@Override
			public void run() {
				handler.post(new Runnable() {

					@Override
					public void run() {
						// The adapter is built only once. Tab titles follow the same curve,
						// statistics, list order as pages, and an offscreen limit of 2 with three
						// pages keeps every page alive.
						if (pagerAdapter == null) {
							ArrayList<String> fragments = new ArrayList<String>();
							fragments.add(getString(com.sellarel.mcloud.rafy.R.string.data_curve));
							fragments.add(getString(com.sellarel.mcloud.rafy.R.string.data_stat));
							fragments.add(getString(com.sellarel.mcloud.rafy.R.string.data_list));
							pagerAdapter = new BloodOxygenPagerAdapter(getActivity(),
									getChildFragmentManager(), fragments);
							pagerAdapter.setFragments(pages.toArray(new Fragment[0]));
							viewPager.setAdapter(pagerAdapter);
							viewPager.setOffscreenPageLimit(2);
							indicator.setViewPager(viewPager);
						}
						// The adapter is attached again on every run so that a newly created pager
						// and indicator reuse the existing adapter.
						viewPager.setAdapter(pagerAdapter);
						indicator.setViewPager(viewPager);
						indicator.notifyDataSetChanged();
					}
				});
			}
		});
	}

	/**
	 * Index into pages of the selected tab; it starts at 0, the curve page.
	 */
	private int	currentPage	= 0;

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == com.sellarel.widget.R.id.actionbar_left) {
			// Back handling is left to the host activity.
			activity.handleBack();
		} else if (viewId == com.sellarel.mchat.R.id.actionbar_right_measure) {
			startMeasure();
		} else if (viewId == com.sellarel.mchat.R.id.actionbar_right) {
			shareCurrentPage();
		}
	}

	private void startMeasure() {
		// Opens a measurement with the measure proxy registered for the urine device type.
		MeasureActivity.start(activity, MeasureFactory
				.getModuleByType(DeviceType2.URINE).getMeasureFragmentProxy());
	}

	private void shareCurrentPage() {
		// The curve and the statistics share; the list has nothing to share.
		if (pages.get(currentPage) instanceof ShareAction) {
			((ShareAction) pages.get(currentPage)).execute();
		}
	}

	/**
	 * 监听Viewpager的ITEM变化，获得当前的是哪个Item，据此来区分分享的结果
	 */
	private void setupPageListener() {

		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int checkedIndex) {

				// Keeps the share target in step with the tab the user picked.
				currentPage = checkedIndex;
				Log.w("tester", "获取的位置" + currentPage);

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}

}
