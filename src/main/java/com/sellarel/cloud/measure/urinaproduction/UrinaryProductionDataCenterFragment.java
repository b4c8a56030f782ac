/*
 * Builds the data center screen for the UP device module: a pager with a curve page and a history
 * page, under a custom action bar whose back, measure and share buttons all go through onClick.
 * onCreateView creates both page fragments and finds the pager views. The adapter is attached
 * later by setupPagerAdapter, which runs from onActivityCreated and defers the work through two
 * posted runnables. The indicator's page listener stores the selected index in currentPosition,
 * and shareCurrentPage reads it to pick the page to share. onVisible rebuilds the action bar each
 * time the fragment becomes visible.
 */
package com.sellarel.cloud.measure.urinaproduction;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBar.LayoutParams;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.subscribe.adapter.TabPagerAdapter;
import com.sellarel.cloud.measure.urinaproduction.controller.UrinaryProductionListController;
import com.sellarel.cloud.measure.urinaproduction.proxy.UrinaryProductionMeasureProxy;
import com.sellarel.cloud.share.ShareAction;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.profile.R;
import com.sellarel.widget.viewpager.PageEnableViewPager;
import com.sellarel.widget.viewpager.PageIndicator;
import com.sellarel.widget.viewpager.TabPageRecordIndicator;

import java.util.ArrayList;

/**
 * 尿量数据中心
 * 
 *
 */
public class UrinaryProductionDataCenterFragment extends BaseFragment implements
		OnClickListener {

	/**
	 * The tab strip; it is wired to viewPager in setupPagerAdapter and reports page changes to
	 * setupPageListener.
	 */
	private PageIndicator indicator;
	/**
	 * Created once on the first setupPagerAdapter run and reused on later runs, so the same page
	 * fragments stay attached.
	 */
	private TabPagerAdapter adapter;
	private PageEnableViewPager viewPager;
	private ImageButton share;
	/**
	 * Index 0 is the curve page and index 1 is the history page. This order must match the tab
	 * titles built in setupPagerAdapter, and currentPosition indexes this list.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * A Handler built with no arguments binds to the Looper of the thread that constructs this
	 * fragment; setupPagerAdapter posts through it.
	 */
	private Handler handler = new Handler();
	/**
	 * Cast from the host in onAttach, so this fragment can only be attached to a
	 * MeasureDataActivity; onClick uses it for handleBack and for launching a measurement.
	 */
	private MeasureDataActivity activity;

	/**
	 * Starts at 0, the curve page, and changes only through the indicator listener, because
	 * swiping on the pager is disabled.
	 */
	private int currentPosition = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// getActivity() returns the activity just attached here, so the cast fails if the host is
		// any other Activity type.
		this.activity = (MeasureDataActivity) getActivity();
	}

	@Override
	protected void onVisible() {
		// A new custom view is inflated and set each time the fragment becomes visible, which
		// replaces whatever action bar another screen left behind.
		ActionBar actionBar = activity.getSupportActionBar();
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.custom_actionbar_with_image, null);
		TextView title = (TextView) view.findViewById(R.id.actionbar_title);
		ImageButton back = (ImageButton) view
				.findViewById(com.sellarel.widget.R.id.actionbar_left);
		ImageButton recipe = (ImageButton) view
				.findViewById(com.sellarel.mchat.R.id.actionbar_right_measure);
		share = (ImageButton) view.findViewById(com.sellarel.mchat.R.id.actionbar_right);

		title.setText(com.sellarel.mcloud.rafy.R.string.module_up);
		back.setImageResource(com.sellarel.mcloud.rafy.R.drawable.public_ic_back);
		recipe.setImageResource(com.sellarel.mcloud.rafy.R.drawable.selector_actionbar_bp_data_center);
		share.setImageResource(com.sellarel.mcloud.rafy.R.drawable.detailsoftheresultsview_ic_share);
		// In verbose mode, tapping the title creates or fetches the module for the current account
		// and calls synchronize on its cache controller; the listener only passes the result on to
		// super.
		if (FrameworkFlags.verboseMode) {
			title.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					DefaultModuleManager mManager = DefaultModuleManager
							.getInstance();
					UrinaryProductionModule module = (UrinaryProductionModule) mManager
							.createModule(
									AccountProxy.getInstance()
											.getCurrentAccount(),
									UrinaryProductionModule.class
											.getCanonicalName(), true);

					UrinaryProductionListController controller = module
							.getCacheController();

					controller.synchronize(null, null, new TaskListener() {
						@Override
						public void onPostExecute(int state, TaskResult result) {
							super.onPostExecute(state, result);
						}
					});

				}
			});
		}
		back.setOnClickListener(this);
		recipe.setOnClickListener(this);
		share.setOnClickListener(this);
		// The custom view shows only because DISPLAY_SHOW_CUSTOM is set on the next line; setting
		// the view by itself does not display it.
		actionBar.setCustomView(view, lp);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		// 改变两侧间距
		if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
			// The cast assumes the action bar is backed by a Toolbar; zero insets let the custom
			// view span the full width.
			Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
			parent.setContentInsetsAbsolute(0, 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Both pages are added in this order, so index 0 is the curve page and index 1 is the
		// history page, matching the tab titles and currentPosition.
		UrinaryProductionFragment uf = new UrinaryProductionFragment();
		fragments.add(uf);

		UrinaryProductionHistoryFragment nf = new UrinaryProductionHistoryFragment();
		Bundle b = new Bundle();
		// The history page receives a "data_list" argument before it is attached.
		b.putString("data_list",
				"data_list");
		nf.setArguments(b);

		fragments.add(nf);

		View rootView = inflater.inflate(com.sellarel.mcloud.rafy.R.layout.fragment_bloodoxygen_datacenter,
				null);
		indicator = (TabPageRecordIndicator) rootView.findViewById(com.sellarel.subscribe.R.id.indicator);
		viewPager = (PageEnableViewPager) rootView.findViewById(com.sellarel.subscribe.R.id.viewpager);

		// 禁止滑动
		viewPager.setPagingEnabled(false);

		// The listener goes on the indicator and not on the pager, because the indicator is the
		// one that receives the tab selections.
		setupPageListener();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupPagerAdapter();
	}

	private void setupPagerAdapter() {
		// If the fragment is not attached there is no window to post to, so the adapter is not set
		// up.
		if (getActivity() == null) {
			return;
		}
		// The outer post waits for the decor view's queue and the inner one waits for the
		// handler's queue, so the adapter is attached only after the view hierarchy is in place.
		getActivity().getWindow().getDecorView().post(new Runnable() {
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (adapter == null) {
							ArrayList<String> list = new ArrayList<String>();
							list.add(getString(com.sellarel.mcloud.rafy.R.string.data_curve));
							list.add(getString(com.sellarel.mcloud.rafy.R.string.data_list));
							adapter = new TabPagerAdapter(getActivity(),
									getChildFragmentManager(), list);
							adapter.setFragments(fragments.toArray(new Fragment[0]));
							viewPager.setAdapter(adapter);

							// 指定页面前后预存的页面数量
							// 有两页，只要OffscreenPageLimit设置为超过1就不再变化。
							viewPager.setOffscreenPageLimit(2);
							indicator.setViewPager(viewPager);
						}

						// This runs on every call, including when the adapter already existed, so
						// the pager and indicator are rebound to the adapter built earlier.
						viewPager.setAdapter(adapter);
						indicator.setViewPager(viewPager);
						indicator.notifyDataSetChanged();

					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The back, share and measure buttons all register this fragment as their listener, so the
		// button is told apart by its view id.
		int id = v.getId();
		if (id == com.sellarel.widget.R.id.actionbar_left) {
			activity.handleBack();
		} else if (id == com.sellarel.mchat.R.id.actionbar_right) {
			shareCurrentPage();
		} else if (id == com.sellarel.mchat.R.id.actionbar_right_measure) {
			startMeasure();
		}

	}


	private void startMeasure() {
		// The proxy is fetched from MeasureFactory twice. The extra is set on the first fetch, so
		// launchWithFlags receives that extra only if getMeasureFragmentProxy returns the same
		// proxy both times.
		UrinaryProductionMeasureProxy proxy = (UrinaryProductionMeasureProxy) MeasureFactory
				.getModuleByType(DeviceType2.UP).getMeasureFragmentProxy();
		proxy.putExtra("key_current_supplement",
				false);

		MeasureActivity.launchWithFlags(activity,
				MeasureFactory.getModuleByType(DeviceType2.UP)
						.getMeasureFragmentProxy(), false, false, false);
	}

	/**
	 * 记录当前选中的页面位置
	 */
	private void setupPageListener() {
		indicator.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				UrinaryProductionDataCenterFragment.this.currentPosition = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				/* do nothing */

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				/* do nothing */

			}
		});
	}

	/**
	 * 分享当前页面
	 */
	private void shareCurrentPage() {
		// The cast requires the selected page to implement ShareAction; an index outside the list
		// throws.
		Fragment current = fragments.get(currentPosition);
		((ShareAction) current).execute();
	}

}
