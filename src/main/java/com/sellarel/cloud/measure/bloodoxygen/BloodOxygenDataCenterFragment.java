/*
 * Hosts the blood-oxygen data center: a view pager of three page fragments under a tab indicator,
 * and a custom action bar with back, measure and share buttons. The indicator's page listener
 * stores the selected position in currentPage, and the share button uses that position to pick
 * which page shares. initPager builds the adapter only once but attaches it again to the pager and
 * indicator inflated each time the view is created. In verbose mode, tapping the title
 * synchronizes the cached blood-oxygen history with the server and logs the result.
 */
package com.sellarel.cloud.measure.bloodoxygen;

import android.app.Activity;
import android.os.Bundle;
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
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.bloodoxygen.adapter.BloodOxygenPagerAdapter;
import com.sellarel.cloud.measure.bloodoxygen.controller.BloodOxygenHistoryController;
import com.sellarel.cloud.share.ShareAction;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.util.CheckListHelper;
import com.sellarel.framework.util.NetworkUtils;
import com.sellarel.profile.R;
import com.sellarel.widget.viewpager.PageEnableViewPager;
import com.sellarel.widget.viewpager.TabPageRecordIndicator;

import java.util.ArrayList;

/**
 * 血氧近期数据中心界面。
 */
public class BloodOxygenDataCenterFragment extends BaseFragment implements View.OnClickListener {

    private BloodOxygenPagerAdapter pagerAdapter;
    private TabPageRecordIndicator indicator;
    private PageEnableViewPager viewPager;
    private ImageButton shareButton;
    /**
     * Page order must match the title order in initPager (curve, statistics, list), since
     * both are indexed by page position.
     */
    private Fragment[] pages = new Fragment[]{ new BloodOxygenTrendFragment(),
            new BloodOxygenStatisticsFragment(), new BloodOxygenHistoryFragment() };
    private MeasureDataActivity measureActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Casts getActivity, so the host must be a MeasureDataActivity.
        measureActivity = (MeasureDataActivity)getActivity();
    }

    private int currentPage = 0; // 当前显示的控制器索引。

    @Override
    protected void onVisible() {
        ActionBar actionBar = measureActivity.getSupportActionBar();
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View actionBarView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);
        // 设置导航栏左右方块的图片。
        CheckListHelper.checkNotNull(measureActivity, "mdActivity");
        ImageButton leftBackBtn = (ImageButton) actionBarView.findViewById(com.sellarel.widget.R.id.actionbar_left);
        ImageButton measureButton = (ImageButton) actionBarView.findViewById(com.sellarel.mchat.R.id.actionbar_right_measure);
        shareButton = (ImageButton) actionBarView.findViewById(com.sellarel.mchat.R.id.actionbar_right);
        leftBackBtn.setImageResource(com.sellarel.mcloud.rafy.R.drawable.public_ic_back);
        measureButton.setImageResource(com.sellarel.mcloud.rafy.R.drawable.selector_actionbar_bp_data_center);
        shareButton.setImageResource(com.sellarel.mcloud.rafy.R.drawable.detailsoftheresultsview_ic_share);
        // 向左小按钮
        leftBackBtn.setOnClickListener(this);
        // 测量按钮。
        measureButton.setOnClickListener(this);
        // 分享按钮。
        shareButton.setOnClickListener(this);

        // 点击标题时请求服务端数据。
        TextView titleView = (TextView)actionBarView.findViewById(R.id.actionbar_title);
        // The title reacts only in verbose mode. It asks DefaultModuleManager for the blood-oxygen
        // module of the current account, takes the module's cache controller and calls synchronize
        // with null arguments, logging the returned code and message.
        if (FrameworkFlags.verboseMode) {
            titleView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    BloodOxygenModule module = (BloodOxygenModule)DefaultModuleManager.getInstance()
                            .createModule(
                                    AccountProxy.getInstance().getCurrentAccount(),
                                    BloodOxygenModule.class.getCanonicalName(), true);
                    BloodOxygenHistoryController controller = module
                            .getCacheController();
                    controller.synchronize(
                            null, null,
                            new TaskListener() {
                                @Override
                                public void onPostExecute(int identity,
                                        TaskResult o) {
                                    super.onPostExecute(identity, o);
                                    Log.d(BloodOxygenTrendFragment.class.getSimpleName(), "请求服务端数据 >>code:" + o.getCode() + "msg:" + o.getMessage());
                                }
                            });
                }
            });
        }
        // 设置标题。
        titleView.setText(com.sellarel.mcloud.rafy.R.string.module_bloodoxygen);
        actionBar.setCustomView(actionBarView, params);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);

        if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
            Toolbar parent = (Toolbar)actionBar.getCustomView().getParent();
            parent.setContentInsetsAbsolute(0, 0);// 这里将Bar的左右Padding设置为0
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(com.sellarel.mcloud.rafy.R.layout.fragment_bloodoxygen_datacenter, container, false);
        indicator = (com.sellarel.widget.viewpager.TabPageRecordIndicator)rootView.findViewById(com.sellarel.subscribe.R.id.indicator);
        viewPager = (PageEnableViewPager)rootView.findViewById(com.sellarel.subscribe.R.id.viewpager);
        viewPager.setPagingEnabled(false);
        // Must follow the indicator lookup above, because the page listener is attached to the
        // indicator.
        initPageListener();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initPager();
    }

    /**
     * 初始化页面适配器并绑定指示器。
     */
    private void initPager() {
        // Returns when the fragment is detached, because getString and getChildFragmentManager
        // need a host.
        if (getActivity() == null)
            return;

        // The adapter, its titles and the page fragments outlive view recreation, so only the
        // first call builds them.
        if (pagerAdapter == null) {
            ArrayList<String> titles = new ArrayList<String>();
            titles.add(getString(com.sellarel.mcloud.rafy.R.string.data_curve));
            titles.add(getString(com.sellarel.mcloud.rafy.R.string.data_stat));
            titles.add(getString(com.sellarel.mcloud.rafy.R.string.data_list));
            pagerAdapter = new BloodOxygenPagerAdapter(getActivity(), getChildFragmentManager(), titles);
            pagerAdapter.setFragments(pages);
            viewPager.setAdapter(pagerAdapter);
            // With three pages, a limit of 2 keeps every page alive whichever page is current.
            viewPager.setOffscreenPageLimit(2);
            indicator.setViewPager(viewPager);
        }
        // Attached every time, because onCreateView inflates a new pager and a new indicator
        // whenever the view is recreated.
        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager);
        indicator.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.sellarel.mchat.R.id.actionbar_right_measure:// 测量事件。
                openMeasure();
                break;
            case com.sellarel.mchat.R.id.actionbar_right:// 分享事件
                onShareClick();
                break;
            case com.sellarel.widget.R.id.actionbar_left: // 向左小按钮监听
                measureActivity.handleBack();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pages = null;
    }

    private void openMeasure() {
        // 进入测量
        ModuleController<?> factory = MeasureFactory.getModuleByType(DeviceType2.OXY);
        MeasureActivity.launchWithFlags(measureActivity, factory.getMeasureFragmentProxy(), false, false, false);
    }

    private void initPageListener() {
        // Only onPageSelected matters here; it keeps currentPage in step with the selected page
        // for onShareClick.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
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
     * 分享血氧测量数据。
     */
    private void onShareClick() {
        // Pages other than the history fragment need a network connection to share. Without one,
        // an error dialog is shown and nothing is shared. Every page must implement ShareAction,
        // or the cast below throws.
        if (!(pages[currentPage] instanceof BloodOxygenHistoryFragment)) {
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                ErrorDialogManager.showErrorDialog(getActivity(), 13, 18100, true);
                return;
            }

        }
        ((ShareAction)pages[currentPage]).execute();
    }
}
