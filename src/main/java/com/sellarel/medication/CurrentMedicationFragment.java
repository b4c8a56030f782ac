/*
 * Displays the account's current medications and, on every list update, reschedules that account's
 * medication alarms. The fragment registers on the default EventBus in onAttach and unregisters in
 * onDestroy. The fetch action started in onActivityCreated answers later through a
 * MedicationListEvent, which fills the adapter or switches to the empty view. Each such event also
 * starts a repository search whose results rebuild the alarm clocks. The add button and item
 * clicks open other screens with request codes 101 and 102, and an OK result from either triggers
 * a new fetch.
 */
package com.sellarel.medication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.util.CollectionUtil;
import com.sellarel.mcloud.data.bean.dbtable.Medication;
import com.sellarel.mcloud.rx.ResultDispatchSubscriber;
import com.sellarel.medication.action.FetchActions;
import com.sellarel.medication.action.MedicationFetcher;
import com.sellarel.medication.adapter.CurrentMedicationRecyclerViewAdapter;
import com.sellarel.medication.databinding.CurrentMedicationBinding;
import com.sellarel.medication.event.MedicationListEvent;
import com.sellarel.medication.helper.MedicationAlarmHelper;
import com.sellarel.medication.remote.MedicationRepository;
import com.sellarel.widget.recyclerview.decoration.DividerItemDecoration;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the account's current medications. List contents arrive as MedicationListEvent, not from
 * the fetch call. Without setFetcher, as after recreation by the fragment manager, a
 * MedicationFetcher is used.
 */
public class CurrentMedicationFragment extends BaseFragment implements CurrentMedicationRecyclerViewAdapter.MedicationClickListener {


    private Account account;
    /**
     * Fetch action used in onActivityCreated and onActivityResult; set by setFetcher or, if still
     * null in onAttach, a new MedicationFetcher.
     */
    private FetchActions.FetchAction presenter;

    /**
     * Kept on the instance so a recreated view reuses the existing adapter and its items instead
     * of building a new one.
     */
    private CurrentMedicationRecyclerViewAdapter adapter;

    private CurrentMedicationBinding binding;

    /** The account's current medications, fetched as the medication archive fetches them. */
    public static CurrentMedicationFragment newInstance(Account account) {
        CurrentMedicationFragment fragment = new CurrentMedicationFragment();
        fragment.setFetcher(new MedicationFetcher());
        Bundle bundle = new Bundle(1);
        // onAttach reads the account back under this same key, so the two strings must stay equal.
        bundle.putSerializable("Account:current_account", account);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // EventBus throws when the same subscriber registers twice, so the check lets onAttach run
        // again on an instance that is still registered.
        if(!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        account = (Account) getArguments().getSerializable("Account:current_account");
        if (presenter == null) presenter = new MedicationFetcher();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_home_current_medication, container, false);

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        binding.recyclerView.setHasFixedSize(true);
        binding.recyclerView.setNestedScrollingEnabled(true);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDivider(getResources().getDrawable(R.drawable.recycler_div));
        binding.recyclerView.addItemDecoration(itemDecoration);

        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Needs the binding from onCreateView, which the fragment lifecycle runs before this
        // method.
        setupAddClick();

        if(adapter == null){
            adapter = new CurrentMedicationRecyclerViewAdapter(getActivity());
            adapter.setClickListener(this);
            binding.recyclerView.setAdapter(adapter);
        } else {
            binding.recyclerView.setAdapter(adapter);
        }

        // Results are not returned here; they come back as a MedicationListEvent handled in
        // onEventMainThread.
        presenter.fetch(getActivity(), account, "N");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void setupAddClick(){
        addSubscription(com.jakewharton.rxbinding.view.RxView.clicks(binding.addButton)
                .subscribe(new rx.functions.Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // Request code 101 marks the add screen's result in onActivityResult.
                        ActivityMedicationAdd.startFromFragment(CurrentMedicationFragment.this, account, 101);
                    }
                }));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MedicationListEvent event){
        List<Medication> data = event.getMedications();
        getActivity().getApplicationContext();
        // Runs on every event, empty or not, so each list update also sends a search request and
        // resets the account's alarms.
        refreshMedications();
        // On an empty list the adapter is left untouched and only visibility changes, so its old
        // rows stay in the adapter but are hidden.
        if (!CollectionUtil.isEmpty(data)) {
            binding.recyclerView.setVisibility(View.VISIBLE);
            binding.emptyView.setVisibility(View.GONE);
            adapter.setMedications(data);
        } else {
            binding.recyclerView.setVisibility(View.GONE);
            binding.emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void refreshMedications(){
        addSubscription(MedicationRepository.getInstance().searchMedications(account.getAccessToken())
                .subscribe(new ResultDispatchSubscriber(getContext()) {
                    @Override
                    public void onNext(Object o) {
                        // The subscriber delivers an untyped Object, cast here to a raw List of
                        // Medication entries.
                        scheduleAlarms((List) o);
                    }

                    public void scheduleAlarms(List<Medication> medications){
                        // Alarms are replaced per account id with clocks built from the fetched
                        // medications, using the application context.
                        com.sellarel.mcloud.alarm.manager.MedicineAlarmManager.getInstance()
                                .resetAlarms(CurrentMedicationFragment.this.getContext().getApplicationContext(), CurrentMedicationFragment.this.account.getId(),
                                        MedicationAlarmHelper.buildAlarmClocks(CurrentMedicationFragment.this.getContext().getApplicationContext(), medications, CurrentMedicationFragment.this.account));
                    }
                }));
    }

    public void setFetcher(FetchActions.FetchAction fetchAction) {
        this.presenter = fetchAction;
    }

    @Override
    public void onMedicationClick(Medication medication) {
        ActivityMedicationDetail.startFromFragment(this, account, medication, 102);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed child screen changes nothing, so no refetch happens.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 101:
                presenter.fetch(getActivity(), account, null);
                break;
            case 102:
                // After the detail screen returns OK, two fetches run: one with null as the last
                // argument and one with "Y".
                presenter.fetch(getActivity(), account, null);
                presenter.fetch(getActivity(), account, "Y");
                break;
        }
    }

}
