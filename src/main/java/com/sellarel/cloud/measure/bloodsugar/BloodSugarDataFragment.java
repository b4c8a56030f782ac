/*
 * Blood sugar data screen inside MeasureDataActivity: four child pages in a pager with swiping
 * turned off and a tab indicator, plus an action bar with back, open-measurement and share
 * buttons. The page list is made once. The adapter is built the first time initPager's
 * twice-posted task runs, and later runs reattach the same adapter and reselect currentPage, which
 * the indicator's page listener keeps up to date. Share hands the current page to ShareAction, and
 * every page except BloodSugarHistoryFragment needs a network. In verbose mode, tapping the title
 * requests server data and only logs the result.
 */
package com.sellarel.cloud.measure.bloodsugar;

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
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.subscribe.adapter.TabPagerAdapter;
import com.sellarel.cloud.measure.bloodsugar.controller.BloodSugarCacheController;
import com.sellarel.cloud.share.ShareAction;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.util.NetworkUtils;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.viewpager.PageEnableViewPager;
import com.sellarel.widget.viewpager.PageIndicator;
import com.sellarel.widget.viewpager.TabPageRecordIndicator;

import java.util.ArrayList;

/**
 * 血糖数据
 *
 */

public class BloodSugarDataFragment extends BaseFragment implements View.OnClickListener {

    private PageEnableViewPager viewPager;
    private PageIndicator tabIndicator;
    private TabPagerAdapter pagerAdapter;
    private MeasureDataActivity activity;
    private ArrayList<Fragment> fragments;
    /**
     * Created with the fragment, so it posts to the thread that constructed the fragment;
     * initPager uses it.
     */
    private Handler handler = new Handler();
    //用于判断cur当前显示的哪一个fragment
    private int currentPage = 0;
    private ImageButton rightButton;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Uses getActivity() rather than the parameter, and the host must be a MeasureDataActivity
        // for the cast to succeed.
        this.activity = (MeasureDataActivity) getActivity();
    }

    @Override
    protected void onVisible() {
        ActionBar supportActionBar = activity.getSupportActionBar();
        ActionBar.LayoutParams actionbarLayoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);
        TextView titleTextView;
        ImageButton leftButton, middleButton;

        //standar actionbar
        titleTextView = (TextView) view.findViewById(R.id.actionbar_title);
        leftButton = (ImageButton) view.findViewById(R.id.actionbar_left);
        middleButton = (ImageButton) view.findViewById(R.id.actionbar_right_measure);
        rightButton = (ImageButton) view.findViewById(R.id.actionbar_right);

        titleTextView.setText(R.string.module_bloodsugar);
        leftButton.setImageResource(R.drawable.public_ic_back);
        middleButton.setImageResource(R.drawable.selector_actionbar_bp_data_center);
        rightButton.setImageResource(R.drawable.detailsoftheresultsview_ic_share);

        if (FrameworkFlags.verboseMode) {
            titleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Gets the blood sugar module for the current account through the module
                    // manager, passing the class's canonical name.
                    BloodSugarModule bsModule = (BloodSugarModule) DefaultModuleManager.getInstance().createModule(
                            AccountProxy.getInstance().getCurrentAccount(), BloodSugarModule.class.getCanonicalName(), true);
                    BloodSugarCacheController cacheController = bsModule
                            .getCacheController();
                    // The two null arguments pass no range; the listener only logs the code and
                    // message and does not refresh any page.
                    cacheController.requestServerData(null, null, new TaskListener() {

                        @Override
                        public void onPostExecute(int action, TaskResult result) {
                            super.onPostExecute(action, result);
                            // The log tag borrows BloodSugarHistoryFragment2's simple name.
                            Log.d(BloodSugarHistoryFragment2.class.getSimpleName(),
                                    "请求服务端数据 >>" + "code:" + result.getCode() + "msg:" + result.getMessage());
                        }

                    });
                }
            });
        }

        leftButton.setOnClickListener(this);
        middleButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        supportActionBar.setCustomView(view, actionbarLayoutParams);
        supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        supportActionBar.setDisplayShowCustomEnabled(true);

        if (supportActionBar.getCustomView() != null && supportActionBar.getCustomView().getParent() != null) {
            Toolbar parent = (Toolbar) supportActionBar.getCustomView().getParent();
            parent.setContentInsetsAbsolute(0, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Page order here is table, curve, statistics, list. It must match the tab names built in
        // initPager, and currentPage indexes this list.
        // The pages are made once and kept with the adapter, which keeps showing them after the
        // view is recreated.
        if (fragments == null) {
            BloodSugarTableHistoryFragment fragment_tableHistory = new BloodSugarTableHistoryFragment();
            Bundle b = new Bundle();
            b.putString("bs_table", "data_bs_table");
            fragment_tableHistory.setArguments(b);

            BloodSugarHistoryFragment fragment_default = new BloodSugarHistoryFragment();
            Bundle b1 = new Bundle();
            b1.putString("bs_list", "data_bs_list");
            fragment_default.setArguments(b1);

            fragments = new ArrayList<Fragment>();
            fragments.add(fragment_tableHistory);
            fragments.add(new BloodSugarHistoryFragment2());
            fragments.add(new BloodSugarStatisticsFragment());
            fragments.add(fragment_default);
        }

        View rootView = inflater.inflate(R.layout.fragment_bloodsugar_datacenter, null);
        tabIndicator = (TabPageRecordIndicator) rootView.findViewById(R.id.indicator);
        viewPager = (PageEnableViewPager) rootView.findViewById(R.id.viewpager);

        viewPager.setPagingEnabled(false);

        // Must come after tabIndicator is assigned above; the listener is attached to the
        // indicator, not the pager.
        initPageListener();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the activity exists, because initPager needs getActivity() and the child
        // fragment manager.
        initPager();
    }

    private void initPager() {

        if (getActivity() == null)
            return;
        // Two posts: first after the decor view's pending work, then one more main-loop pass. By
        // then onDestroyView may have nulled tabIndicator, which the check below handles.
        getActivity().getWindow().getDecorView().post(new Runnable() {

            @Override
            public void run() {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (tabIndicator == null)
                            return;
                        // Built only on the first run; the fragment list is copied into an array
                        // for the adapter in the tab order table, curve, statistics, list.
                        if (pagerAdapter == null) {
                            ArrayList<String> tabnames = new ArrayList<String>();
                            tabnames.add(getString(R.string.data_table));
                            tabnames.add(getString(R.string.data_curve));
                            tabnames.add(getString(R.string.data_stat));
                            tabnames.add(getString(R.string.data_list));

                            pagerAdapter = new TabPagerAdapter(getActivity(),
                                    getChildFragmentManager(),
                                    tabnames);
                            pagerAdapter.setFragments(fragments.toArray(new Fragment[0]));
                            viewPager.setAdapter(pagerAdapter);
                            // Keeps one page on each side of the current one alive.
                            viewPager.setOffscreenPageLimit(1);
                            tabIndicator.setViewPager(viewPager);
                        }

                        // Runs on every call so a recreated pager and indicator get the kept
                        // adapter. For example, with currentPage 2 the statistics tab is
                        // reselected without animation.
                        viewPager.setAdapter(pagerAdapter);
                        tabIndicator.setViewPager(viewPager);
                        tabIndicator.notifyDataSetChanged();
                        viewPager.setCurrentItem(currentPage, false);
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_right_measure:
                openMeasure();
                break;
            case R.id.actionbar_right:
                shareCurrent();
                break;
            case R.id.actionbar_left:
                activity.handleBack();
                break;
        }
    }

    private void openMeasure() {
        // Opens MeasureActivity with the blood sugar module's measure fragment proxy; the three
        // false flags are passed through as is.
        MeasureActivity.launchWithFlags(activity,
                MeasureFactory.getModuleByType(DeviceType2.BS).getMeasureFragmentProxy(),
                false,
                false,
                false);
    }

    private void initPageListener() {
        tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Kept so that shareCurrent and the next initPager act on the page the user last
                // selected.
                currentPage = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The page list stays with the adapter; only the indicator is dropped.
        tabIndicator = null;
    }

    private void shareCurrent() {
        // The BloodSugarHistoryFragment page shares even offline; other pages need a network, or
        // else an error dialog opens with codes 13 and 18100.
        if (fragments.get(currentPage) instanceof BloodSugarHistoryFragment ||
                NetworkUtils.isNetworkAvailable(getActivity())) {

            // The cast requires every page in the list to implement ShareAction.
            ShareAction fragment = (ShareAction) fragments.get(currentPage);
            fragment.execute();
        } else {
            ErrorDialogManager.showErrorDialog(getActivity(), 13, 18100, true);
        }
    }
}
