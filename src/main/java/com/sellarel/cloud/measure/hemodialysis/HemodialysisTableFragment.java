/*
 * Lists hemodialysis records in pages inside a pull-to-refresh RecyclerView. The first page holds
 * 40 rows, and each pull from the end appends 20 more, always using the adapter's current item
 * count as the query offset. A volatile loadingMore flag blocks a second pull-up until the running
 * query's observable unsubscribes. A HemodialysisChangedEvent clears the adapter and reloads from
 * offset zero. The outer scroll view's horizontal position is forwarded to the adapter so its rows
 * scroll together.
 */
package com.sellarel.cloud.measure.hemodialysis;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.cloud.measure.extraneal.widget.CallbackScrollView;
import com.sellarel.cloud.measure.hemodialysis.adapter.HemodialysisTableAdapter;
import com.sellarel.cloud.measure.hemodialysis.controller.HemodialysisController;
import com.sellarel.cloud.measure.hemodialysis.event.HemodialysisChangedEvent;
import com.sellarel.cloud.rx.CloudSubscriber;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.data.bean.dbtable.Hemodialysis;
import com.sellarel.mcloud.kidney.databinding.HemodialysisTableBinding;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.SimpleItemDecoration;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HemodialysisTableFragment extends BaseFragment implements
        PullToRefreshBase.OnRefreshListener2<RecyclerView> {

    HemodialysisTableBinding binding;

    HemodialysisTableAdapter adapter;
    HemodialysisController manager;
    Calendar calendar;
    /**
     * Set only by onPullUpToRefresh and cleared in the query's doOnUnsubscribe hook, which runs
     * once the observable terminates or its subscription is released.
     */
    private volatile boolean loadingMore;

    public static HemodialysisTableFragment newInstance() {
        return new HemodialysisTableFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        manager = new HemodialysisController();
        calendar = Calendar.getInstance();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so the event subscription follows the
        // view's lifetime; isRegistered guards the unregister.
        EventBus.getDefault().register(this);
        binding = DataBindingUtil.inflate(inflater,
                R.layout.fragment_hemodialysis_table, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This must run before loadFirstPage, because that reads the adapter's item count as the
        // query offset.
        setupList();
        loadFirstPage();
    }

    private void setupList() {

        // The adapter starts empty and is given the scroll view whose horizontal offset is passed
        // to it below.
        adapter = new HemodialysisTableAdapter(getContext(),
                new ArrayList<Hemodialysis>(), binding.scrollView);
        // Only pulling from the end is enabled, which drives onPullUpToRefresh for paging.
        binding.refreshRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        binding.refreshRecyclerView.getRefreshableView().setLayoutManager(
                new LinearLayoutManager(getContext()));
        binding.refreshRecyclerView.getRefreshableView().addItemDecoration(new SimpleItemDecoration(getContext()));
        binding.refreshRecyclerView.getRefreshableView().setAdapter(adapter);
        binding.refreshRecyclerView
                .setOnRefreshListener(this);

        binding.scrollView.setScrollListener(new CallbackScrollView.ScrollListener() {

            @Override
            public void onScroll(CallbackScrollView scrollView, int scrollX,
                          int scrollY, int oldl, int oldt) {
                // Only the horizontal offset is passed on; vertical movement is ignored here.
                adapter.setScrollPosition(scrollX);

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void loadFirstPage() {
        final int PAGE_SIZE = 40;
        // The offset is the current item count, which is 0 right after setupList or after
        // clearItems.
        loadPage(PAGE_SIZE, adapter.getItemCount());
    }

    /**
     * Requests pageSize rows starting at position; results are appended, so existing rows are
     * never replaced.
     */
    private void loadPage(final long pageSize, long position) {
        rx.Observable observable = manager.queryRecentRecords(pageSize, position)
                .doOnUnsubscribe(new rx.functions.Action0() {
                    @Override
                    public void call() {
                        loadingMore = false;
                    }
                });
        // CloudSubscriber receives an untyped result, which onNext casts to a list of records
        // before appending.
        addSubscription(observable.subscribe(new CloudSubscriber(getContext()) {

            @SuppressWarnings("unchecked")
            @Override
            public void onNext(Object value) {
                onRecordsLoaded((List<Hemodialysis>) value);
            }

            public void onRecordsLoaded(final List<Hemodialysis> records) {
                addRecords(records);
            }
        }));
    }

    private void addRecords(final List<Hemodialysis> records) {
        adapter.appendItems(records);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
        refreshView.onRefreshComplete();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
        // Example: after the first page of 40 rows, a pull-up queries 20 rows at offset 40, and
        // the next one queries offset 60 once those arrive.
        final int PAGE_SIZE = 20;
        if (!loadingMore) {
            loadingMore = true;
            loadPage(PAGE_SIZE, adapter.getItemCount());
        }
        // The indicator is closed at once rather than when the page arrives; while a load is
        // running, a pull only closes it.
        refreshView.onRefreshComplete();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void mainEvent(final HemodialysisChangedEvent event) {
        // Clearing first makes loadFirstPage read an item count of 0, so the reload starts at
        // offset 0.
        adapter.clearItems();
        loadFirstPage();
    }
}
