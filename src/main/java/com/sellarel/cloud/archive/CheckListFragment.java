/*
 * Shows the records of one check list module as a table: a horizontal strip of factor labels sits
 * above a vertical list of rows, and the rows scroll sideways with the strip. On attach it takes
 * the current module and its cache controller from ArchiveManager and resets their paging and
 * cache. Each onStart resets the controller for the module id and loads the labels. The record
 * adapter is built, and the first page is queried, only after those labels arrive. Pulling from
 * the end appends older records. Cache queries run on the io scheduler, and their results are
 * applied on the main thread.
 */
package com.sellarel.cloud.archive;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellarel.cloud.archive.adapter.CheckListLabelAdapter;
import com.sellarel.cloud.archive.adapter.CheckListTableAdapter;
import com.sellarel.cloud.archive.controller.CheckListController;
import com.sellarel.cloud.archive.controller.CheckRecordController;
import com.sellarel.cloud.archive.database.CheckListCache;
import com.sellarel.cloud.archive.factor.CheckListModule;
import com.sellarel.cloud.base.archive.CheckListMode;
import com.sellarel.cloud.rx.CloudSubscriber;
import com.sellarel.cloud.setting.PermissionHelper;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.util.DensityUtil;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;
import com.sellarel.mcloud.kidney.databinding.CheckListTableBinding;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.rx.EmptySubscriber;
import com.sellarel.widget.SimpleItemDecoration;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase;
import com.sellarel.widget.recyclerview.ScrollToRecycerView;
import com.sellarel.widget.recyclerview.decoration.DividerItemDecoration;

import rx.Observable;
import rx.Subscriber;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CheckListFragment extends BaseFragment {

    /**
     * The host activity, cast in onAttach; attaching to any other activity type throws
     * ClassCastException there.
     */
    CheckListContainerActivity container;
    CheckListLabelAdapter headerAdapter;
    /**
     * Stays null until the first label result arrives; loadLabels then creates it once and keeps
     * it for later reloads.
     */
    CheckListTableAdapter recordAdapter;
    CheckListTableBinding binding;

    private CheckListModule module;
    private CheckListController controller;

    public static CheckListFragment newInstance(Bundle args) {
        CheckListFragment fragment = new CheckListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        container = (CheckListContainerActivity) activity;
        // Module and controller come from the ArchiveManager singleton, so every later step works
        // on whichever module is current at attach time.
        module = ArchiveManager.getInstance().getCheckListModule();
        controller = module.getCacheControllerImpl();

        // Starts the controller's paging over and empties its cache on every attach, so the table
        // only holds pages loaded after this point.
        controller.getPagingState().reset();
        ((CheckListCache) controller.getCache()).clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.fragment_checklist_table, container, false);
        // The permission request's result goes to an EmptySubscriber, and the view is returned
        // whether or not the permission is granted.
        PermissionHelper.requestStoragePermission(getContext(), new EmptySubscriber());
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters: initRecyclerViews creates headerAdapter here, and the label callback
        // started from onStart writes into it; onViewCreated always runs before onStart.
        onVisible();
        initListeners();
        initRecyclerViews();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onVisible() {
        super.onVisible();
        // The title and right-text views are looked up in the host activity's layout, not in this
        // fragment's binding.
        TextView mTitleTv = (TextView) getActivity().findViewById(com.sellarel.profile.R.id.actionbar_title);
        if (module != null) {
            mTitleTv.setText(module.getName());
        } else {
            mTitleTv.setText(R.string.check_list);
        }

        TextView rightText = (TextView) getActivity().findViewById(R.id.actionbar_right_text);
        // The right text gets a label and a listener but is hidden, so addButton is the visible
        // way to open Add mode.
        rightText.setText("添加");
        rightText.setVisibility(View.GONE);
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckListContainerActivity.start(getContext(), module.getId(), CheckListMode.Add);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so returning to the fragment resets the controller and reloads
        // labels, which in turn replaces the first page of records.
        final String localUuid = module.getId();
        controller.reset(localUuid);
        loadLabels();
    }

    private void initListeners() {
        // Only pulling from the end triggers a refresh, which is why onPullDownToRefresh is left
        // empty.
        binding.refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        binding.refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                loadRecords(true);
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            }
        });

        binding.addButton.setOnClickListener(view -> CheckListContainerActivity.start(getContext(), module.getId(), CheckListMode.Add));
    }

    private void initRecyclerViews() {
        // Label cells are 88dp wide, converted to pixels for the current screen density.
        headerAdapter = new CheckListLabelAdapter(DensityUtil.dpToPxInt(getContext(), 88.0F));
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        binding.recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL));
        binding.recyclerView.setAdapter(headerAdapter);
        binding.refreshLayout.getRefreshableView().setLayoutManager(new LinearLayoutManager(getContext()));
        binding.refreshLayout.getRefreshableView().addItemDecoration(new SimpleItemDecoration(getContext()));
        // The label strip drives the rows: its scroll position is copied into
        // recordAdapter.scrollOffset, and syncScroll then applies it.
        binding.recyclerView.setOnScrollChangedListener(new ScrollToRecycerView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int position, int offset) {
                recordAdapter.scrollOffset = position;
                recordAdapter.syncScroll();
            }
        });
    }

    /**
     * With append false the upper bound is now and the result replaces the table. With append true
     * the last shown row's valueDate is parsed as yyyyMMddHHmmss and one second is subtracted;
     * this needs at least one row already shown. If parsing fails, the bound falls back to now.
     */
    private void loadRecords(final boolean append) {
        addSubscription(Observable.create(new Observable.OnSubscribe<List<CheckListFactor>>() {
            @Override
            public void call(Subscriber<? super List<CheckListFactor>> subscriber) {
                long timestamp = new Date().getTime();
                if (append) {
                    Date date = new Date();
                    try {
                        date = new SimpleDateFormat("yyyyMMddHHmmss").parse(recordAdapter.getFactors().get(recordAdapter.getItemCount() - 1).getValueDate());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Dates carry only whole seconds, so stepping back 1000 ms keeps the last
                    // shown record out of the next page. For example, a last row at T ms gives an
                    // upper bound of T - 1000.
                    timestamp = date.getTime() - 1000;
                }
                // The cache is asked for the module's records between 0 and the bound, with 10 as
                // the last argument.
                subscriber.onNext(((CheckListCache) controller.getCache()).queryRange(module.getId(), 0, timestamp, 10));
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<CheckListFactor>>() {
            @Override
            public void onNext(List<CheckListFactor> result) {
                if (append) {
                    recordAdapter.addFactors(result);
                } else {
                    recordAdapter.setFactors(result);
                }

                // The empty view follows the total row count after the merge, not the size of this
                // page.
                if (recordAdapter.getItemCount() <= 0) {
                    binding.emptyView.setVisibility(View.VISIBLE);
                } else {
                    binding.emptyView.setVisibility(View.GONE);
                }
                // The refresh indicator is stopped on both success and error, so a failed query
                // does not leave it spinning.
                binding.refreshLayout.onRefreshComplete();
            }

            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
                binding.refreshLayout.onRefreshComplete();
            }

            @Override
            public void onCompleted() {

            }
        }));
    }

    private void loadLabels() {
        final String id = module.getId();
        // An empty module id shows a toast and closes the host activity.
        if (TextUtils.isEmpty(id)) {
            ToastUtil.show(getContext(), "未得到检查单类型！");
            getActivity().finish();
        }

        addSubscription(CheckRecordController.loadFactors(id).subscribe(new CloudSubscriber<List<CheckListFactor.CheckFactor>>(getContext()) {
            @Override
            public void onNext(List<CheckListFactor.CheckFactor> o) {
                // Labels are replaced on every result. The record adapter is created only from the
                // first result and is tied to the label strip for scroll sync.
                headerAdapter.setLabels(o);
                if (recordAdapter == null) {
                    recordAdapter = new CheckListTableAdapter(o);
                    recordAdapter.setScrollView(binding.recyclerView);
                    binding.refreshLayout.getRefreshableView().setAdapter(recordAdapter);
                }

                // Each label load is followed by a fresh first page that replaces the table.
                loadRecords(false);
            }

            @Override
            public void onError(Throwable t) {
                // CloudSubscriber handles the error first, then the host activity is closed.
                super.onError(t);
                getActivity().finish();
            }
        }));
    }
}
