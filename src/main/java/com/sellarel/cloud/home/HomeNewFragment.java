/*
 * Shows the current account's use logs in a pull-to-refresh list and falls back to a placeholder
 * when there are none. RecordDataModel holds the logs and notifies the adapter, which is
 * registered as its observer. Reloads start from onStart, from account events over EventBus, from
 * PropertyCenter property changes and from pull gestures; onStart, account events and the two
 * refresh properties go through refreshAll, which loads remote data, then local data, then updates
 * the placeholder. onAttach registers with EventBus and PropertyCenter, and onDetach removes those
 * registrations and the adapter observer, so the two must stay paired.
 */
package com.sellarel.cloud.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sellarel.cloud.uselog.RecordDataModel;
import com.sellarel.cloud.base.DevPanelActivity;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.home.adapter.HomeRecyclerAdapter;
import com.sellarel.framework.data.range.DataQuery;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.framework.data.bean.UseLog;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase;
import com.sellarel.widget.pulltorefresh.PullToRefreshRecyclerView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeNewFragment extends BaseFragment implements PropertyChangeListener {

    protected RecordDataModel dataManager;
    protected HomeRecyclerAdapter adapter;
    protected RelativeLayout placeHolder;
    private PullToRefreshRecyclerView refreshView;
    private View rootView;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        PropertyCenter.getInstance().addPropertyChangeListener(this);
        // EventBus throws if the same subscriber is registered twice, so the check guards against
        // a repeated attach.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept across view recreation: the first pass builds the list, and
        // later passes only detach it from its old parent, because a view that already has a
        // parent cannot be added to another.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home_new, container, false);

            placeHolder = (RelativeLayout) rootView.findViewById(R.id.rl_place_holder);

            refreshView = (PullToRefreshRecyclerView) rootView.findViewById(R.id.pull_to_refresh_recycler_view);
            refreshView.getRefreshableView().setLayoutManager(new LinearLayoutManager(getActivity(),
                    LinearLayoutManager.VERTICAL, false));

            // BOTH allows pulling from the top, which loads remote data, and from the bottom,
            // which reloads local data.
            refreshView.setMode(PullToRefreshBase.Mode.BOTH);
            initRefreshView();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        // Order matters: initDataManager creates dataManager, initAdapter reads its use logs, and
        // refresh needs both.
        initDataManager();

        initAdapter();

        // Runs on every onCreateView, including when the cached view is reused.
        dataManager.refresh();

        return rootView;
    }

    /**
     * 账户信息更新后，重新加载数据。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void mainEventAccountInfo(AccountProxy.EmptyHolder event) {

        // The model refresh runs even after detach; only the view update in refreshAll is skipped
        // then. ThreadMode.MAIN delivers this on the main thread, so touching views here is
        // allowed.
        if (dataManager != null) {
            dataManager.refresh();
        }

        if (isDetached()) {
            return;
        }

        refreshAll();
    }

    private void initRefreshView() {


        // Each pull event updates the last-updated label. The loads run only in the RESET state
        // and are posted, so they execute after the current event handling has finished.
        refreshView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<RecyclerView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<RecyclerView> refreshView, PullToRefreshBase.State state,
                                  PullToRefreshBase.Mode direction) {

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(getLastUpdatedText());

                /**
                 * 完全复位后才触发网络刷新。
                 */
                if (state == PullToRefreshBase.State.RESET && direction == PullToRefreshBase.Mode.PULL_FROM_START) {
                    // UI复位完成后执行操作-刷新动画
                    HomeNewFragment.this.refreshView.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshData(false);
                        }
                    });
                }
                /**
                 * 复位后执行加载或重置List的操作。
                 */
                if (state == PullToRefreshBase.State.RESET && direction == PullToRefreshBase.Mode.PULL_FROM_END) {
                    // UI复位完成后执行操作-刷新列表
                    HomeNewFragment.this.refreshView.post(new Runnable() {
                        @Override
                        public void run() {
                            loadLocal();
                            HomeNewFragment.this.refreshView.onRefreshComplete();
                        }
                    });
                }

                // Every pull event, whatever its state or direction, ends by notifying the model's
                // observers and completing the refresh.
                dataManager.notifyObservers();

                refreshView.onRefreshComplete();
            }
        });
    }

    /**
     * Creates the model once and binds it to the account that is current at that moment; later
     * calls keep the same model.
     */
    protected void initDataManager() {
        if (dataManager == null) {
            dataManager = new RecordDataModel();
            dataManager.setAccount(AccountProxy.getInstance().getCurrentAccount());
        }
    }

    /**
     * The adapter is built once on the model's use-log collection; each call adds it as an
     * observer again and sets it on the recycler view, which is needed when the cached view is
     * reused.
     */
    protected void initAdapter() {
        if (adapter == null) {
            adapter = new HomeRecyclerAdapter();
            adapter.setUseLogs(dataManager.getUseLogs());
            dataManager.addObserver(adapter);
        } else {
            dataManager.addObserver(adapter);
        }

        refreshView.getRefreshableView().setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        initDevButtons();
        refreshAll();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (dataManager != null) {
            dataManager.deleteObserver(adapter);
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        PropertyCenter.getInstance().removePropertyChangeListener(this);
    }

    /**
     * Loads remote data whenever both the model and the list exist; the label and the optional
     * refreshing animation are touched only while the fragment is added, since the label text
     * reads resources through getActivity.
     */
    protected void refreshData(final boolean doRefresh) {
        if (dataManager == null || refreshView == null) {
            return;
        }
        if (isAdded()) {
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(getLastUpdatedText());
            if (doRefresh)
                refreshView.setRefreshing(true, true);
            dataManager.loadRemote();
            refreshView.onRefreshComplete();
        } else {
            dataManager.loadRemote();
            refreshView.onRefreshComplete();
        }

    }

    /**
     * Reloads from local storage and ends the pull animation; does nothing before initDataManager
     * has run.
     */
    protected void loadLocal() {
        if (dataManager != null) {
            dataManager.loadLocal();
            refreshView.onRefreshComplete();
        }
    }

    /**
     * Formats the current time with PATTERN_DATE_TIME into the last_updated string resource;
     * getActivity must be non-null when this runs.
     */
    private String getLastUpdatedText() {
        String lastUpdated = DateUtils.format(System.currentTimeMillis(), DateUtils.PATTERN_DATE_TIME);
        return String.format(getActivity().getResources().getString(R.string.last_updated), lastUpdated);
    }

    /**
     * 在视图创建完成后，根据当前用户的使用记录为其显示合适的视图。
     */
    private void updatePlaceHolder() {
        // Skipped while the fragment is not visible, so a hidden fragment keeps its previous
        // state. When the model has at least one use log, the list is shown and the placeholder
        // hidden; with no logs, or before the adapter or model exists, the placeholder shows and
        // the list is GONE.
        if (!this.isVisible()) {
            return;
        }
        // 根据用户的当前状态，来显示最适合的界面。
        if (adapter != null && dataManager != null && dataManager.getUseLogs() != null
                && dataManager.getUseLogs().size() > 0) {
            placeHolder.setVisibility(View.GONE);
            refreshView.setVisibility(View.VISIBLE);
        } else {
            placeHolder.setVisibility(View.VISIBLE);
            refreshView.setVisibility(View.GONE);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (isDetached()) {
            return;
        }
        String propertyName = (evt.getPropertyName());

        // Either of these two properties reloads the model and refreshes the whole view, while the
        // uselog update property below only redraws the adapter from data it already holds.
        if (propertyName.equals("property_refresh_my_modules")
                || propertyName.equals("property_refresh_history_data")) {

            if (dataManager != null) {
                dataManager.refresh();
            }
            refreshAll();
        }


        if ("property_refrash_uselog_update".equals(evt.getPropertyName())) {

            if (dataManager == null || adapter == null) {
                return;
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新本地数据和异步请求数据。
     */
    private void refreshAll() {
        // The remote load runs before the local load. updatePlaceHolder runs even without a model, so
        // the placeholder still appears.
        if (dataManager != null) {
            refreshData(true);
            loadLocal();
        }
        updatePlaceHolder();
    }

    // 初始化开发测试按钮，方法主体内部调试开关生效
    private void initDevButtons() {
        // The debug buttons are found through getActivity, not this fragment's view. When verbose
        // mode is off, they are hidden and their listeners are removed.
        if (FrameworkFlags.verboseMode) {
            getActivity().findViewById(R.id.btn_print_data).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.btn_print_data).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 数据打印
                    int memoryHeaderSize = 0;
                    int listViewHeaderSize = 0;
                    List<UseLog> memoryUseLogs = dataManager.getUseLogs().snapshot();
                    for (UseLog useLog : memoryUseLogs) {
                        if (useLog.getType() == UseLog.TYPE_HEADER) {
                            ++memoryHeaderSize;
                        }
                    }

                    List<UseLog> listviewLogs = dataManager.getUseLogs().snapshot();
                    for (UseLog useLog : listviewLogs) {
                        if (useLog.getType() == UseLog.TYPE_HEADER) {
                            ++listViewHeaderSize;
                        }
                    }

                    DataQuery dataQuery = new DataQuery();
                    // Asks for up to Integer.MAX_VALUE logs, so the disk count is not capped by a
                    // page size.
                    dataQuery.setLimit(Integer.MAX_VALUE);
                    List<UseLog> diskUseLogs = null;
                    diskUseLogs = dataManager.getUseLogs().read(dataQuery);

                    DevPanelActivity.start(getActivity(),
                            "list_view" + " totalSize:" + listviewLogs.size() + ", headerSize:" + listViewHeaderSize
                                    + " , dataSize:" + (listviewLogs.size() - listViewHeaderSize) + "==>\n"
                                    + Arrays.toString(memoryUseLogs.toArray()) + "\n"
                                    + "memory totalSize:" + memoryUseLogs.size() + ", headerSize:" + memoryHeaderSize
                                    + " , dataSize:" + (memoryUseLogs.size() - memoryHeaderSize) + "==>\n"
                                    + Arrays.toString(memoryUseLogs.toArray()) + "\n"
                                    + "disk size:" + diskUseLogs.size() + "==>\n"
                                    + Arrays.toString(diskUseLogs.toArray()));

                }
            });
            getActivity().findViewById(R.id.btn_dev_refresh).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.btn_dev_refresh).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Follows the same path as the account event: the model is refreshed even when
                    // detached, and the view is updated only while attached.
                    if (dataManager != null) {
                        dataManager.refresh();
                    }
                    if (isDetached()) {
                        return;
                    }
                    refreshAll();
                }
            });
            getActivity().findViewById(R.id.btn_dev_notify).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.btn_dev_notify).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Fired through PropertyCenter, so propertyChange handles it as a full reload.
                    PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", null, null);
                }
            });

        } else {
            getActivity().findViewById(R.id.btn_dev_refresh).setVisibility(View.GONE);
            getActivity().findViewById(R.id.btn_print_data).setVisibility(View.GONE);
            getActivity().findViewById(R.id.btn_dev_notify).setVisibility(View.GONE);
            getActivity().findViewById(R.id.btn_dev_refresh).setOnClickListener(null);
            getActivity().findViewById(R.id.btn_print_data).setOnClickListener(null);
            getActivity().findViewById(R.id.btn_dev_notify).setOnClickListener(null);
        }
    }

}
