/*
 * Loads a list of SubscribeRecord items for one account and service id and shows them in a
 * RecyclerView inside a pull-to-refresh view whose pull gesture is switched off. onCreateView
 * reads the arguments, onViewCreated builds the list and its adapter, and onStart runs
 * loadHistory. The request is therefore repeated each time the fragment starts, and the adapter
 * already exists before any reply can arrive. Replies go to an anonymous subscriber that either
 * fills the adapter or shows the empty layout, and both the success and error paths end any
 * running refresh animation.
 */
package com.sellarel.subscribe.fragment;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.rx.ResultDispatchSubscriber;
import com.sellarel.subscribe.R;
import com.sellarel.subscribe.adapter.FaceHistoryAdapter;
import com.sellarel.subscribe.controller.ServiceApiController;
import com.sellarel.subscribe.databinding.RefreshListBinding;
import com.sellarel.subscribe.model.SubscribeRecord;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows the records returned by getFaceHistory for the account and service id passed in the
 * arguments.
 */
public class FaceHistoryFragment extends BaseFragment {
    private RefreshListBinding binding;
    private FaceHistoryAdapter adapter;
    private RecyclerView recyclerView;
    private Account account;
    private int serviceId;


    /**
     * Callers pass a Bundle they built. onCreateView expects the Account under Account.TAG and the
     * service id under "key:service_id", and a missing id reads as 0 through Bundle.getInt.
     */
    public static FaceHistoryFragment newInstance(Bundle bundle) {
        FaceHistoryFragment fragment = new FaceHistoryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        binding = DataBindingUtil.bind(inflater.inflate(R.layout.fragment_face_history, container, false));
        // The account may be null. loadHistory then sends an empty access token.
        account = (Account) getArguments().getSerializable(Account.TAG);
        serviceId = getArguments().getInt("key:service_id");
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecyclerView();
    }

    @Override
    public void onStart() {
        super.onStart();
        loadHistory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The subscription is handed to addSubscription, and its reply goes to showRecords on success
     * or to handleThrowable on failure.
     */
    private void loadHistory() {
        addSubscription(ServiceApiController
                .getFaceHistory(account == null ? "" : account.getAccessToken(), serviceId)
                .subscribe(new ResultDispatchSubscriber(getContext()) {
                    @Override
                    public void onNext(Object model) {
                        showRecords((List<SubscribeRecord>) model);
                    }

                    public void showRecords(List<SubscribeRecord> subscribeRecords) {
                        if (binding.refreshView.isRefreshing()) {
                            binding.refreshView.onRefreshComplete();
                        }
                        // A null or empty list only shows the empty layout, and the adapter keeps
                        // whatever items it held before.
                        if (subscribeRecords == null || subscribeRecords.isEmpty()) {
                            binding.emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            binding.emptyLayout.setVisibility(View.GONE);
                            adapter.setItems(subscribeRecords);
                        }
                    }

                    @Override
                    public boolean handleThrowable(Throwable e) {
                        // The base handler runs first and its result is returned unchanged, so
                        // this override only adds stopping the refresh indicator.
                        boolean handled = super.handleThrowable(e);
                        if (binding.refreshView.isRefreshing()) {
                            binding.refreshView.onRefreshComplete();
                        }
                        return handled;
                    }
                }));
    }

    private void initRecyclerView() {
        recyclerView = binding.refreshView.getRefreshableView();
        // With pulling disabled, the list is reloaded only by the loadHistory call in onStart.
        binding.refreshView.setMode(PullToRefreshBase.Mode.DISABLED);
        adapter = new FaceHistoryAdapter(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }
}
