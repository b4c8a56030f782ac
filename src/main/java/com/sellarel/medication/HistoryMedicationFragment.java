/*
 * Displays medication history groups for the account passed in the arguments. Registration on the
 * default EventBus spans onAttach to onDestroy. The sync action started in onActivityCreated with
 * "Y" answers with a MedicationGroupsEvent, whose groups either fill the adapter or switch the
 * screen to the empty view.
 */
package com.sellarel.medication;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.util.CollectionUtil;
import com.sellarel.medication.action.MedicationListFetcher;
import com.sellarel.medication.action.SyncActions;
import com.sellarel.medication.adapter.HistoryMedicationRecyclerViewAdapter;
import com.sellarel.medication.databinding.HistoryMedicationBinding;
import com.sellarel.medication.event.MedicationGroupsEvent;
import com.sellarel.widget.recyclerview.decoration.DividerItemDecoration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows past medication groups delivered as MedicationGroupsEvent. Without setFetcher, as after
 * recreation by the fragment manager, a MedicationListFetcher is used.
 */
public class HistoryMedicationFragment extends BaseFragment {

    
    private Account account;
    /**
     * Sync action run once per onActivityCreated; set by setFetcher or filled with a
     * MedicationListFetcher in onAttach if still null.
     */
    private SyncActions.SyncAction presenter;

    /**
     * Survives view recreation, so a rebuilt RecyclerView gets the same adapter and its groups
     * back.
     */
    private HistoryMedicationRecyclerViewAdapter adapter;
    private HistoryMedicationBinding binding;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The check avoids a second registration, which EventBus rejects with an exception.
        if(!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        // The arguments must hold the account under this key; nothing in this class puts it there,
        // so whoever creates the fragment has to.
        account = (Account) getArguments().getSerializable("Account:current_account");
        if (presenter == null) presenter = new MedicationListFetcher();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_home_history_medication, container, false);

        binding.recyclerView.setHasFixedSize(true);
        binding.recyclerView.setNestedScrollingEnabled(true);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDivider(getResources().getDrawable(R.drawable.recycler_div));
        binding.recyclerView.addItemDecoration(itemDecoration);

        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(adapter == null){
            adapter = new HistoryMedicationRecyclerViewAdapter(getActivity());
        }
        binding.recyclerView.setAdapter(adapter);

        // Results arrive as a MedicationGroupsEvent rather than as a return value.
        presenter.fetch(getActivity(), account, "Y");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MedicationGroupsEvent event){
        // Empty groups leave the adapter as it was and only hide the content layout.
        if (CollectionUtil.isEmpty(event.getGroups())) {
            binding.emptyView.setVisibility(View.VISIBLE);
            binding.contentLayout.setVisibility(View.GONE);
        } else {
            adapter.setHistoryGroups(event.getGroups());
            binding.emptyView.setVisibility(View.GONE);
            binding.contentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An action set before onAttach is kept there; one set later replaces it and is used on the
     * next onActivityCreated.
     */
    public void setFetcher(SyncActions.SyncAction syncAction) {
        this.presenter = syncAction;
    }

}
