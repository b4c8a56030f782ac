/*
 * Shows a pull-to-refresh list of one module's cached paging items for the current account.
 * onAttach resolves the account and the module named by moduleName, takes that module's
 * CacheController unless one was set, and calls createModule. onViewCreated then builds the
 * adapter over the controller's cache and the list, or logs out when nothing could be resolved.
 * Newer items load on pull-down, on a tap on the empty view and on the property_refresh_my_modules
 * event; older items load on pull-up. One shared callback shows or hides the empty view
 * afterwards. Between onStart and onDestroy the adapter observes the controller and the fragment
 * listens to PropertyCenter.
 */
package com.sellarel.cloud.base;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.CacheController;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.bean.BasePagingContent;
import com.sellarel.framework.data.range.PagingItem;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.dao.BaseMessageDao;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase;
import com.sellarel.widget.pulltorefresh.PullToRefreshListView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * T 泛型为表单对应的实体类
 *
 * S为分页属性
 *
 */
public abstract class PagingListFragment<T extends BasePagingContent, S extends PagingItem<S>, C extends BaseMessageDao<T, S>> extends
        BaseFragment implements PropertyChangeListener {
    /**
     * Built by createModule in onAttach only when an account and a module were found; its name
     * fills the empty view's text.
     */
    protected ModuleController<?> module;
    /**
     * 模块名,由子类赋值.
     */
    protected String moduleName;
    protected PullToRefreshListView refreshListView;
    protected ListView listView;
    protected View emptyView;
    protected PagingListCacheAdapter<T, S, C> adapter;
    protected Account account;
    protected ModuleController<?> currentModule;
    protected CacheController<T, S, C> cacheController;
    /**
     * Inflated in onCreateView, so subclasses must set it before then, and the layout must contain
     * refreshListView.
     */
    protected int layoutId;
    protected PullToRefreshBase.Mode refreshMode = PullToRefreshBase.Mode.BOTH;
    /**
     * Cleared in onAttach when there is no current account or no module; checkAccount then logs
     * the user out instead of building the list.
     */
    private boolean canLoad = true;

    /**
     * 刷新数据的时候需要清空从而Empty的View需要显示.
     */
    private TaskListener loadCallback;

    @Deprecated
    public void setController(CacheController<T, S, C> controller) {
        this.cacheController = controller;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The account is read again on every attach, and the module is created from it and
        // moduleName, so moduleName must already be set here.
        account = AccountProxy.getInstance().getCurrentAccount();

        if (account == null) {
            canLoad = false;
        } else {
            currentModule = DefaultModuleManager.getInstance().createModule(account, moduleName, true);
            if (currentModule == null) {
                FrameworkLog.logWarn(getClass().getSimpleName(), "un-expect mModule is null.");
                canLoad = false;
                // Returning here skips createModule, leaving module null with canLoad false.
                return;
            }
            // A controller given through setController takes precedence over the module's own.
            if (cacheController == null) {
                cacheController = (CacheController<T, S, C>) currentModule.getCacheController();
            }
        }

        // 只有符合加载条件,Module才会被有效创建
        if (canLoad) {
            module = createModule();
        }
    }

    abstract protected ModuleController<?> createModule();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(layoutId, container, false);
    }

    private boolean checkAccount() {
        boolean pass = canLoad;
        if (!pass) {
            // When loading is not possible, the user is logged out and the list is never built.
            AccountProxy.getInstance().logout(getActivity(), true);
        }
        return pass;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (checkAccount()) {
            initAdapter();
            initListView(view);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Both checks are needed because the adapter exists only if initAdapter ran with a
        // controller.
        if (cacheController != null && adapter != null) {
            cacheController.addObserver(adapter);
        }
        PropertyCenter.getInstance().addPropertyChangeListener(this);

    }

    private void initAdapter() {
        // 只有符合加载条件,Adapter才会被有效创建
        if (cacheController != null && adapter == null) {
            adapter = createAdapter();
            adapter.setCache(cacheController.getCache());
        }
    }

    protected void initListView(View view) {
        createEmptyView();
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.refreshListView);

        refreshListView.setMode(refreshMode);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                FrameworkLog.logError("refreshview_callRefreshListener", "getNewItems<" + PagingListFragment.this.getClass().getSimpleName());
                loadData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                FrameworkLog.logError("refreshview_callRefreshListener", "getOldItems<" + PagingListFragment.this.getClass().getSimpleName());
                loadOlderItems();
            }
        });
        listView = refreshListView.getRefreshableView();
        // ColorDrawable(0) is fully transparent, so rows show no visible divider.
        listView.setDivider(new ColorDrawable(0));

        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);

        // Rows moved to the scrap heap get their BaseViewHolder's recycle call; views without a
        // holder tag are skipped.
        listView.setRecyclerListener(new AbsListView.RecyclerListener() {

            @Override
            public void onMovedToScrapHeap(View view) {
                if (view != null) {
                    BaseViewHolder holder = (BaseViewHolder) view.getTag();
                    if (holder != null) {
                        holder.recycle();
                    }
                }
            }
        });

        registerForContextMenu(listView);

        // The first load runs without the refreshing indicator.
        loadData(false);

    }

    /**
     * Depends on the module from onAttach for its message text; tapping the empty view forces a
     * refresh.
     */
    private void createEmptyView() {
        emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_history_empty, null);
        ((TextView) emptyView.findViewById(R.id.tv_ad_1)).setText(String.format(getResources().getString(R.string.home_welcomes_ad3), module.getName()));
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(true);
            }
        });
    }

    private TaskListener getLoadCallback() {

        // Created once and reused by every load, so new-item and old-item loads end with the same
        // empty-view check. isAdded skips that check when the result arrives after the fragment
        // was removed.
        if (loadCallback == null) {
            loadCallback = new TaskListener() {

                @Override
                public void onPostExecute(int position, TaskResult result) {
                    super.onPostExecute(position, result);
                    if (PagingListFragment.this.isAdded()) {
                        /*
                         * 判断是否有Item则决定显示哪个Empty
						 */
                        if (cacheController != null && cacheController.getCache() != null && cacheController.getCache().size() > 0) {
                            emptyView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            };
        }
        return loadCallback;

    }

    /**
     * <pre>
     * 作用：触发拉取数据操作。
     * 传入clear的原因为强制清空的时候需要显示一个loading文案，其他情况都不需要显示任何文案。
     * </pre>
     *
     * @param clear 是否显示刷新状态
     */
    protected void loadData(boolean clear) {
        // Does nothing before initListView has run. When the fragment is not added, new items are
        // still fetched but with no view or callback, so only the cache changes.
        if (cacheController != null && refreshListView != null) {
            if (isAdded()) {

                refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(buildUpdateTime());
                if (clear) {
                    // clear=true turns on the refreshing indicator before fetching; the first load
                    // passes false.
                    refreshListView.setRefreshing(true, true);
                }
                cacheController.getNewItems(null, refreshListView, getLoadCallback());
            } else {
                cacheController.getNewItems(null, null, null);
            }
        }
    }

    protected void loadOlderItems() {
        // Called only from the pull-up listener, after initListView has set refreshListView.
        if (cacheController != null) {
            refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(buildUpdateTime());
            cacheController.getOldItems(null, refreshListView, getLoadCallback());
        }
    }

    private String buildUpdateTime() {
        final String labelString = DateUtils.formatDate(System.currentTimeMillis(), DateUtils.TIME_FORMAT);
        // Needs an attached activity; loadData calls this only while isAdded holds.
        return String.format(getActivity().getResources().getString(R.string.last_updated), labelString);
    }

    protected abstract PagingListCacheAdapter<T, S, C> createAdapter();

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Any other property name is ignored.
        if (event.getPropertyName().equals("property_refresh_my_modules")) {
            loadData(true);
        }
    }

    @Override
    public void onDestroy() {
        // Removes the observer added in onStart; the property listener is removed in every case.
        if (cacheController != null) {
            cacheController.deleteObserver(adapter);
        }
        PropertyCenter.getInstance().removePropertyChangeListener(this);
        super.onDestroy();
    }

}
