/*
 * Shows fetal monitor use-log records in a pull-to-refresh list, filtered by comment status, and
 * turns a tapped record into a server share record. A UseLogController data source feeds a
 * HomeCommentAdapter that observes it. Comment status arrives asynchronously and is pushed into
 * both adapter and data source before the list is reloaded. A tap requests share data, then either
 * returns the record and data ids to the calling activity or opens a service page, depending on
 * selectMode. Listeners for PropertyCenter and EventBus are registered in onAttach and removed in
 * onDetach, so refresh events reach the fragment only while it is attached.
 */
package com.sellarel.cloud.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.cloud.uselog.UseLogController;
import com.sellarel.cloud.base.DevPanelActivity;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.home.adapter.HomeCommentAdapter;
import com.sellarel.cloud.hospital.HospitalService;
import com.sellarel.cloud.hospital.bean.RecordCommentStatusList;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.rx.CloudSubscriber;
import com.sellarel.cloud.share.api.ShareApiHelper;
import com.sellarel.cloud.share.api.ShareBean;
import com.sellarel.cloud.share.api.ShareParamsBuilder;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.data.range.DataQuery;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.framework.data.bean.UseLog;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.data.bean.dbtable.FetalMonitor;
import com.sellarel.mcloud.rx.ResultDispatchSubscriber;
import com.sellarel.profile.R;
import com.sellarel.subscribe.ServiceActivity;
import com.sellarel.subscribe.model.ServiceInfo;
import com.sellarel.subscribe.model.SubscribeResponse;
import com.sellarel.subscribe.controller.ServiceApiController;
import com.sellarel.subscribe.rx.ServiceResultSubscriber;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase;
import com.sellarel.widget.pulltorefresh.PullToRefreshRecyclerView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also acts as click listener for the custom action bar buttons and as property listener for
 * PropertyCenter refresh broadcasts.
 */
public class FetalMonitorListFragment extends BaseFragment implements View.OnClickListener, PropertyChangeListener {

    /**
     * 占位符，当列表无数据时显示
     */
    protected RelativeLayout placeHolder;

    /**
     * 主界面核心视图
     */
    private PullToRefreshRecyclerView refreshView;
    /**
     * 数据适配器
     */
    protected HomeCommentAdapter adapter;

    /**
     * 数据源
     */
    protected UseLogController dataSource;
    /**
     * Inflated once in onCreateView; onStart posts a delayed refresh on it, so onStart relies on
     * onCreateView having run.
     */
    private View rootView;
    /**
     * Passed to the data source as the expected comment status and used to pick the action bar
     * title; 2 selects the first title, any other value the second.
     */
    private int showType = 2;

    /**
     * Filled asynchronously by loadServiceInfo, only in select mode; stays null until that
     * response arrives.
     */
    private ServiceInfo subscribeInfo;

    /**
     * Decides what a record tap does: true opens the service page, false returns the ids to the
     * caller.
     */
    private boolean selectMode = false;

    /**
     * Only takes effect if called before onCreateView, which passes the value into
     * loadCommentStatus.
     */
    public void setShowType(int showType) {
        this.showType = showType;
    }

    /**
     * Must be set before onCreateView, because that is the only place loadServiceInfo is started.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * Creates the controller only on the first call, so the account bound here stays fixed for the
     * fragment's lifetime.
     */
    protected void initDataSource() {
        if (dataSource == null) {
            dataSource = new UseLogController();
            dataSource.setAccount(AccountProxy.getInstance().getCurrentAccount());
        }
    }

    /**
     * The record id is unboxed with intValue, so a record with a null id throws before any request
     * is sent.
     */
    private void requestShareData(final FetalMonitor monitor) {

        String token = AccountProxy.getInstance().getCurrentAccount().getAccessToken();

        // The share type "fhm" is the same value later sent as the subtype to the service page;
        // the subscription is tracked through addSubscription.
        addSubscription(ShareApiHelper.recordShare(ShareParamsBuilder.create().setAccessToken(token).setType("fhm").setRecordId(monitor.getRecordID().intValue()).build())
                .subscribe(new ResultDispatchSubscriber<ShareBean>(getContext()) {
            @Override
            public void onNext(ShareBean shareBean) {
                onShareBean(shareBean);
            }

            // Runs on each share response; the branch reads selectMode at response time, not at
            // tap time.
            public void onShareBean(ShareBean shareBean) {
                if (selectMode) {
                    openServiceActivity(shareBean);
                } else {
                    returnResult(monitor.getRecordID(), shareBean.dataId);
                }
            }
        }));
    }

    /**
     * Hands the record id and the server data id back under the keys "record_id" and "data_id",
     * then closes the host activity.
     */
    private void returnResult(Integer recordId, String dataId) {
        Intent intent = new Intent();
        intent.putExtra("record_id", recordId);
        intent.putExtra("data_id", dataId);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * Builds the account bundle plus the share url and data id; if service info has not arrived
     * yet, it returns without opening anything or finishing.
     */
    private void openServiceActivity(final ShareBean shareBean) {
        Bundle bundle = AccountProxy.getInstance().buildBundle();
        bundle.putString("url", shareBean.url);
        bundle.putString("dataid", shareBean.dataId);
        bundle.putString("subtype", "fhm");

        if (subscribeInfo == null) {
            return;
        }
        // The service index and service are set statically on ServiceActivity before start, so the
        // started page reads them from there.
        ServiceActivity.setIndex(subscribeInfo.getServiceId());
        ServiceActivity.setService(subscribeInfo);
        ServiceActivity.start(getActivity(),
                bundle);

        // Closing the host means the back stack goes from the service page straight past this
        // list.
        getActivity().finish();
    }

    /**
     * The isRegistered check matters because EventBus throws if the same subscriber is registered
     * twice.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        PropertyCenter.getInstance().addPropertyChangeListener(this);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The host must be a BaseActivity; any other context fails this cast on attach.
        baseActivity = (BaseActivity) context;
    }

    private BaseActivity baseActivity;

    /**
     * Rebuilds and installs the custom action bar each time the fragment becomes visible,
     * replacing whatever custom view was there.
     */
    @Override
    protected void onVisible() {
        ActionBar actionBar = baseActivity.getSupportActionBar();

        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);
        ImageButton actionBar_left = (ImageButton) view.findViewById(com.sellarel.widget.R.id.actionbar_left);
        TextView actionbar_title = (TextView) view.findViewById(R.id.actionbar_title);
        ImageButton actionbar_right = (ImageButton) view.findViewById(com.sellarel.mchat.R.id.actionbar_right);

        actionBar_left.setImageResource(com.sellarel.mcloud.rafy.R.drawable.public_ic_back);
        actionbar_right.setImageResource(com.sellarel.mcloud.rafy.R.drawable.settingview_navibar_ic_detect);
        actionbar_right.setVisibility(View.VISIBLE);
        actionbar_title.setTextColor(Color.WHITE);

        // Title follows showType: 2 gives the first text, any other value the second.
        actionbar_title.setText(showType == 2 ? "已读图胎儿监护记录" : "未读图胎儿监护记录");
        actionBar_left.setOnClickListener(this);
        actionbar_right.setOnClickListener(this);

        actionBar.setCustomView(view, params);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        actionBar.setDisplayShowCustomEnabled(true);
        // The custom view's parent is cast to Toolbar and its content insets are zeroed so the
        // custom bar fills the full width.
        if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
            Toolbar parent = (Toolbar) actionBar.getCustomView()
                    .getParent();

            parent.setContentInsetsAbsolute(0, 0);
        }
    }

    /**
     * Order matters: initDataSource must run before initAdapter, which reads
     * dataSource.getCache(). The first refresh runs without a status filter; loadCommentStatus
     * applies showType once comment status arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(
                com.sellarel.mcloud.rafy.R.layout.fragment_home_new,
                container, false);
        placeHolder = (RelativeLayout) rootView
                .findViewById(com.sellarel.mcloud.rafy.R.id.rl_place_holder);

        refreshView = (PullToRefreshRecyclerView) rootView
                .findViewById(com.sellarel.mcloud.rafy.R.id.pull_to_refresh_recycler_view);
        // Vertical linear layout; Mode.BOTH enables pulling from both the top (reload) and the
        // bottom (load more).
        refreshView.getRefreshableView().setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        refreshView.setMode(PullToRefreshBase.Mode.BOTH);

        initRefreshView();
        initDataSource();
        initAdapter();

        // Loads the list unfiltered right away so something shows before comment status arrives.
        dataSource.refresh();

        loadCommentStatus();

        // Service info is needed only for the select-mode tap path, so it is fetched only then.
        if (selectMode) {
            loadServiceInfo();
        }
        return rootView;
    }

    /**
     * Fetches comment status for the current account and applies it in order: build the lookup
     * map, give it to the adapter, then to the data source with showType as the expected status,
     * refresh, and reload the view.
     */
    private void loadCommentStatus() {
        addSubscription(HospitalService.getCommentStatus(AccountProxy.getInstance().getCurrentAccount().getId())
                .subscribe(new CloudSubscriber<RecordCommentStatusList>(getActivity()) {
                    @Override
                    public void onNext(RecordCommentStatusList recordCommentStatusList) {
                        onShareBean(recordCommentStatusList);
                    }

                    public void onShareBean(RecordCommentStatusList body) {
                        // initMap is called before the list is handed out, so adapter and data
                        // source see the prepared lookup.
                        body.initMap();
                        adapter.setCommentStatus(body);
                        adapter.notifyDataSetChanged();
                        dataSource.setCommentStatusList(body);
                        dataSource.setExpectedStatus(showType);
                        dataSource.refresh();
                        refreshAll();
                    }
                }));
    }

    /**
     * Requests the account's service with its access token and keeps the returned data for
     * openServiceActivity.
     */
    private void loadServiceInfo() {
        addSubscription(ServiceApiController.appendService(AccountProxy.getInstance().getCurrentAccount().getAccessToken())
                .subscribe(new ServiceResultSubscriber<SubscribeResponse>(getActivity()) {
                    @Override
                    public void onNext(SubscribeResponse subscribeResponse) {
                        onShareBean(subscribeResponse);
                    }

                    public void onShareBean(SubscribeResponse shareBean) {
                        subscribeInfo = shareBean.data;
                    }
                }));
    }

    /**
     * Delivered on the main thread, so list and view updates here can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void mainEventAccountInfo(AccountProxy.EmptyHolder holder) {
        if (dataSource != null) {
            dataSource.refresh();
        }

        // Skips the view reload once detached, though the data source is still refreshed.
        if (!isDetached()) {
            refreshAll();
        }
    }

    /**
     * 初始化下拉刷新控件
     */
    private void initRefreshView() {
        // Every pull event updates the label and then notifies observers and ends the refresh;
        // only the RESET state picks an action by direction.
        refreshView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<RecyclerView>() {

            @Override
            public void onPullEvent(
                    PullToRefreshBase<RecyclerView> refreshView,
                    PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        getLastUpdatedLabel());

                if (state == PullToRefreshBase.State.RESET
                        && direction == PullToRefreshBase.Mode.PULL_FROM_START) {
                    // Posted rather than run inline so the reload starts after the pull widget has
                    // finished its current event.
                    FetalMonitorListFragment.this.refreshView
                            .post(new Runnable() {

                                @Override
                                public void run() {
                                    refreshList(true);
                                }
                            });
                }

                if (state == PullToRefreshBase.State.RESET
                        && direction == PullToRefreshBase.Mode.PULL_FROM_END) {
                    FetalMonitorListFragment.this.refreshView
                            .post(new Runnable() {

                                @Override
                                public void run() {
                                    // Pull from the bottom loads the next page; the refresh
                                    // indicator is ended right after.
                                    loadMore();

                                    FetalMonitorListFragment.this.refreshView.onRefreshComplete();
                                }
                            });
                }
                // Runs on every pull event, not just RESET, so the adapter is notified repeatedly
                // during a single pull.
                dataSource.notifyObservers();
                refreshView.onRefreshComplete();
            }
        });
    }

    /**
     * Needs dataSource already created; on first call the adapter takes the controller's cache as
     * its backing data and subscribes to changes.
     */
    protected void initAdapter() {

        if (adapter == null) {
            adapter = new HomeCommentAdapter();
            adapter.setUseLogs(dataSource.getCache());
            // 自动订阅观察数据变化
            dataSource.addObserver(adapter);
        } else {
            // When an adapter already exists it keeps its cache and is just subscribed again.
            dataSource.addObserver(adapter);
        }
        refreshView.getRefreshableView().setAdapter(adapter);

        adapter.setItemClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Rows carry their record in the view tag; taps on rows whose tag is not a
                // FetalMonitor are ignored.
                Object o = v.getTag();
                if (o instanceof FetalMonitor) {
                    FetalMonitor record = (FetalMonitor) o;
                    requestShareData(record);
                }
            }
        });
    }

    /**
     * Reloads immediately and again 200 ms later, giving the second pass a chance to see data that
     * was not ready at start.
     */
    @Override
    public void onStart() {
        super.onStart();
        refreshAll();

        // Runs on every start, so debug buttons follow the current verbose flag.
        setupDevPanel();

        rootView.postDelayed(new Runnable() {

            @Override
            public void run() {
                refreshAll();
            }
        }, 200);
    }

    /**
     * Undoes what onAttach registered and unsubscribes the adapter, so no refresh reaches a
     * detached fragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (dataSource != null) {
            dataSource.deleteObserver(adapter);
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        PropertyCenter.getInstance().removePropertyChangeListener(this);
    }

    /**
     * Both branches load the latest data and end the refresh; only while added does it also update
     * the label and show the spinner, because the label needs the activity's resources.
     */
    protected void refreshList(boolean showLoading) {
        if (dataSource != null && refreshView != null) {
            if (isAdded()) {
                refreshView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(getLastUpdatedLabel());
                if (showLoading) {
                    // The spinner is shown, but onRefreshComplete right after ends it in the same
                    // pass.
                    refreshView.setRefreshing(true, true);
                }
                dataSource.loadLatest();
                refreshView.onRefreshComplete();
            } else {
                dataSource.loadLatest();
                refreshView.onRefreshComplete();
            }
        }
    }

    /**
     * Guards only on dataSource; refreshView must already exist.
     */
    protected void loadMore() {
        if (dataSource != null) {
            dataSource.loadMore();
            refreshView.onRefreshComplete();
        }
    }

    /**
     * 构建当前更新时间lable
     *
     * @return 更新时间lable
     */
    private String getLastUpdatedLabel() {
        // Formats the current time and inserts it into the last_updated string resource; needs an
        // attached activity.
        String mUpdateTime = DateUtils.format(
                System.currentTimeMillis(), DateUtils.PATTERN_TIME);
        return String.format(getActivity().getResources().getString(
                com.sellarel.mcloud.rafy.R.string.last_updated), mUpdateTime);
    }

    /**
     * Does nothing while hidden; otherwise rebinds the placeholder click and swaps views by cache
     * size, for example an empty cache shows the placeholder and hides the list, while one or more
     * entries do the reverse.
     */
    private void updatePlaceHolder() {
        if (!isVisible()) {
            return;
        }
        placeHolder.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // From the empty state, tapping the placeholder goes to a new measurement.
                openMeasure();
            }
        });

        if (adapter != null && dataSource != null && dataSource.getCache() != null && dataSource.getCache().size() > 0) {
            placeHolder.setVisibility(View.GONE);
            refreshView.setVisibility(View.VISIBLE);
        } else {
            placeHolder.setVisibility(View.VISIBLE);
            refreshView.setVisibility(View.GONE);
        }
    }

    /**
     * 处理点击事件
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == com.sellarel.widget.R.id.actionbar_left) {
            baseActivity.finish();

        } else if (v.getId() == com.sellarel.mchat.R.id.actionbar_right) {
            openMeasure();
        }
    }

    /**
     * Opens the measure screen for the fetal monitor device type and closes this host, so
     * returning from measuring does not land on this list.
     */
    private void openMeasure() {
        MeasureActivity.start(getActivity(),
                MeasureFactory.getModuleByType(DeviceType2.FHM)
                        .getMeasureFragmentProxy());
        baseActivity.finish();
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Broadcasts arriving after detach are dropped here as well as by unregistering.
        if (isDetached()) {
            return;
        }
        // Either of these two names triggers a full data refresh and view reload.
        if (event.getPropertyName().equals(
                "property_refresh_my_modules")
                || event.getPropertyName()
                .equals(
                        "property_refresh_history_data")) {
            if (dataSource != null) {
                dataSource.refresh();
            }
            refreshAll();
        }

        // This name only redraws rows from current data; nothing is reloaded.
        if ("property_refrash_uselog_update"
                .equals(event.getPropertyName())) {
            if (dataSource == null || adapter == null) {
                return;
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads latest, then loads more, then sets the placeholder, so the empty check runs after both
     * load calls.
     */
    private void refreshAll() {
        if (dataSource != null) {
            refreshList(true);
            loadMore();
        }
        updatePlaceHolder();
    }

    /**
     * 公共功能面板
     */
    private void setupDevPanel() {

        // The three debug buttons live in the activity's layout, not the fragment's, and are
        // looked up there; the host must contain these ids.
        if (FrameworkFlags.verboseMode) {
            getActivity().findViewById(com.sellarel.mcloud.rafy.R.id.btn_print_data)
                    .setVisibility(View.VISIBLE);
            getActivity().findViewById(com.sellarel.mcloud.rafy.R.id.btn_print_data)
                    .setOnClickListener(
                            new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Counts header entries in a snapshot of the in-memory cache;
                                    // data size is total minus headers, for example 10 entries
                                    // with 3 headers gives 7.
                                    int headerSizeMemory = 0;
                                    List<UseLog> subList_remove_header = dataSource
                                            .getCache()
                                            .snapshot();
                                    for (UseLog uselog : subList_remove_header) {
                                        if (uselog.getType() == UseLog.TYPE_HEADER) {
                                            headerSizeMemory++;
                                        }
                                    }

                                    // Repeats the count on a second snapshot taken moments later,
                                    // so the two sections normally agree.
                                    int headerSizeListView = 0;
                                    List<UseLog> subList_remove_header2 = dataSource
                                            .getCache()
                                            .snapshot();
                                    for (UseLog uselog : subList_remove_header2) {
                                        if (uselog.getType() == UseLog.TYPE_HEADER) {
                                            headerSizeListView++;
                                        }
                                    }

                                    // A limit of Integer.MAX_VALUE asks the cache read for every
                                    // stored entry, reported as the disk section.
                                    DataQuery dataQuery = new DataQuery<UseLog>();
                                    dataQuery.setLimit(Integer.MAX_VALUE);
                                    List<UseLog> list = dataSource
                                            .getCache()
                                            .read(dataQuery);

                                    // The list_view section uses the second snapshot's counts but
                                    // prints the first snapshot's contents; the memory section
                                    // uses the first snapshot for both.
                                    DevPanelActivity
                                            .start(getActivity(),
                                                    "list_view totalSize:"
                                                            + subList_remove_header2.size()
                                                            + ", headerSize:"
                                                            + headerSizeListView
                                                            + " , dataSize:"
                                                            + (subList_remove_header2
                                                            .size() - headerSizeListView)
                                                            + "==>\n"
                                                            + Arrays.toString(subList_remove_header
                                                            .toArray())
                                                            + "\nmemory totalSize:"
                                                            + subList_remove_header
                                                            .size()
                                                            + ", headerSize:"
                                                            + headerSizeMemory
                                                            + " , dataSize:"
                                                            + (subList_remove_header
                                                            .size() - headerSizeMemory)
                                                            + "==>\n"
                                                            + Arrays.toString(subList_remove_header
                                                            .toArray())
                                                            + "\ndisk size:"
                                                            + list.size()
                                                            + "==>\n"
                                                            + Arrays.toString(list
                                                            .toArray()));
                                }
                            });

            getActivity().findViewById(com.sellarel.mcloud.rafy.R.id.btn_dev_refresh)
                    .setVisibility(View.VISIBLE);
            getActivity().findViewById(com.sellarel.mcloud.rafy.R.id.btn_dev_refresh)
                    .setOnClickListener(
                            new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Same steps as the account event handler: refresh data, then
                                    // reload views if still attached.
                                    if (dataSource != null) {
                                        dataSource.refresh();
                                    }

                                    if (!isDetached()) {
                                        refreshAll();
                                    }
                                }
                            });

            getActivity().findViewById(com.sellarel.mcloud.rafy.R.id.btn_dev_notify)
                    .setVisibility(View.VISIBLE);
            getActivity().findViewById(com.sellarel.mcloud.rafy.R.id.btn_dev_notify)
                    .setOnClickListener(
                            new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Fires the my-modules refresh name, which comes back to this
                                    // fragment's propertyChange and runs the refresh path.
                                    PropertyCenter
                                            .getInstance()
                                            .firePropertyChange(
                                                    "property_refresh_my_modules",
                                                    null, null);
                                }
                            });
        } else {
            // Outside verbose mode the buttons are hidden and their listeners removed, so stale
            // debug handlers cannot fire.
            getActivity().findViewById(com.sellarel.mcloud.rafy.R.id.btn_dev_refresh)
                    .setVisibility(View.GONE);
            getActivity().findViewById(com.sellarel.mcloud.rafy.R.id.btn_print_data)
                    .setVisibility(View.GONE);
            getActivity().findViewById(com.sellarel.mcloud.rafy.R.id.btn_dev_notify)
                    .setVisibility(View.GONE);

            getActivity().findViewById(com.sellarel.mcloud.rafy.R.id.btn_dev_refresh)
                    .setOnClickListener(null);
            getActivity().findViewById(com.sellarel.mcloud.rafy.R.id.btn_print_data)
                    .setOnClickListener(null);
            getActivity().findViewById(com.sellarel.mcloud.rafy.R.id.btn_dev_notify)
                    .setOnClickListener(null);
        }
    }
}
