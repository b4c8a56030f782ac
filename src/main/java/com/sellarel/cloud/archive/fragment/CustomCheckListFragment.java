/*
 * Lists CUSTOM records from the cache controller of the shared CheckListModule in a pull to
 * refresh list. The adapter reads the CheckListCache directly and is registered as the
 * controller's observer from initRecyclerView until onDestroyView. onStart resets the CUSTOM data
 * each time the screen starts. Pulling down resets the data and pulling up reloads it. A row opens
 * its detail screen, and the two buttons open the type browser and the add screen.
 */
package com.sellarel.cloud.archive.fragment;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.cloud.archive.ArchiveManager;
import com.sellarel.cloud.archive.CustomCheckAddActivity;
import com.sellarel.cloud.archive.CustomCheckHistoryDetailAvtivity;
import com.sellarel.cloud.archive.CustomCheckTypeActivity;
import com.sellarel.cloud.archive.adapter.CustomCheckAdapter;
import com.sellarel.cloud.archive.controller.CheckListController;
import com.sellarel.cloud.archive.database.CheckListCache;
import com.sellarel.cloud.archive.factor.CheckListModule;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;
import com.sellarel.mcloud.kidney.databinding.FragmentCustomCheckBinding;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.SimpleItemDecoration;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase;
import com.sellarel.widget.recyclerview.listener.OnItemClickListener;

public class CustomCheckListFragment extends BaseFragment implements View.OnClickListener{

    FragmentCustomCheckBinding binding;
    RecyclerView recyclerView ;
    CustomCheckAdapter adapter ;
    private CheckListModule checkListModule;
    private CheckListController controller;
    /**
     * Type key used for every reset, reload and size lookup in this screen.
     */
    private String customType = "CUSTOM";

    public static CustomCheckListFragment newInstance() {
        return new CustomCheckListFragment();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_custom_check, container, false);
        checkListModule = ArchiveManager.getInstance().getCheckListModule();
        controller = checkListModule.getCacheControllerImpl();
        // initRecyclerView creates the adapter that initListeners registers a click listener on,
        // so the two calls cannot be swapped.
        initRecyclerView();
        initListeners();
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        controller.reset(customType);
    }

    @Override
    public void onDestroyView() {
        // Pairs with addObserver in initRecyclerView, so the controller no longer holds an adapter
        // whose view is gone.
        controller.deleteObserver(adapter);
        super.onDestroyView();
    }

    private void initRecyclerView(){
        binding.refreshView.setMode(PullToRefreshBase.Mode.BOTH);
        recyclerView = binding.refreshView.getRefreshableView();
        adapter = new CustomCheckAdapter();
        adapter.setEmptyView(binding.emptyView);
        adapter.setDataSource((CheckListCache) controller.getCache());
        // Sets only the initial state of the empty view, from the cached CUSTOM count.
        if (((CheckListCache) controller.getCache()).getSize(customType) > 0){
            binding.emptyView.setVisibility(View.GONE);
        }else {
            binding.emptyView.setVisibility(View.VISIBLE);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new SimpleItemDecoration(getContext()));
        recyclerView.setAdapter(adapter);
        controller.addObserver(adapter);
    }

    private void initListeners(){
        binding.btnCheckType.setOnClickListener(this);
        binding.btnAddCheck.setOnClickListener(this);
        binding.refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                loadMore();
            }
        });
        adapter.addClickListeners(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The position indexes the adapter's current items, the same list the row was
                // drawn from.
                CheckListFactor factor = adapter.getItems().get(position);
                CustomCheckHistoryDetailAvtivity.start(getContext(),factor.getMeasureUID());
            }
        });
    }

    /** 将时间显示为最后更新。 */
    private String getLastUpdatedText() {
        String lastUpdate =  DateUtils.formatTime(System.currentTimeMillis(), DateUtils.LAST_UPDATE_FORMAT);
        // The formatted time fills the placeholder in the last_updated string.
        return String.format(getString(R.string.last_updated), lastUpdate);
    }

    protected void refresh() {
        // The label and refreshing state are touched only while the fragment is attached, because
        // getString needs a context. In either case the CUSTOM data is reset.
        if (null != controller && null!= binding.refreshView){
            if(isAdded()){
                binding.refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(getLastUpdatedText());

                binding.refreshView.setRefreshing(true, true);
                controller.reset(customType);
            }else{
                controller.reset(customType);
            }
        }

        // Ends the refreshing state in every case, even when nothing was reset.
        binding.refreshView.onRefreshComplete();
    }

    protected void loadMore() {
        if (null != controller) {
            // Pulling up reloads the CUSTOM data instead of resetting it.
            controller.reload(customType);
            binding.refreshView.onRefreshComplete();
        }

        binding.refreshView.onRefreshComplete();
    }

    @Override
    public void onClick(View v) {
        if (v == binding.btnCheckType) {
            CustomCheckTypeActivity.start(getContext());
        }else if (v == binding.btnAddCheck) {
            CustomCheckAddActivity.start(getContext());
        }
    }
}
