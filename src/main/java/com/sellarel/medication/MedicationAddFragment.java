/*
 * Lets the user pick a medicine from one category's search results and carries the choice through
 * the add and detail screens. The category and account come from the arguments, the injected
 * search action runs in onActivityCreated, and the matching SearchResultEvent fills the adapter.
 * Clicking an item opens the add-detail screen with request code 103. An OK result there either
 * closes the host activity with RESULT_OK or, for an "adjust" result, opens the detail screen with
 * code 104, whose OK result also closes the host.
 */
package com.sellarel.medication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.util.CollectionUtil;
import com.sellarel.mcloud.data.bean.dbtable.Medication;
import com.sellarel.mcloud.data.bean.dbtable.SearchMedicineItem;
import com.sellarel.medication.action.SearchActions;
import com.sellarel.medication.adapter.SearchMedicineAdapter;
import com.sellarel.medication.databinding.MedicationAddBinding;
import com.sellarel.medication.event.SearchResultEvent;
import com.sellarel.widget.recyclerview.decoration.DividerItemDecoration;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MedicationAddFragment extends BaseFragment implements SearchMedicineAdapter.OnSearchItemClickListener {

    /**
     * Kept as a string because newInstance stores it that way; for category 3 it holds "3", which
     * is both the search key and the keyword matched in onEventMainThread.
     */
    private String category;
    private Account account;
    /**
     * No default is set in this class, so setSearcher has to be called before onActivityCreated
     * reaches the search call.
     */
    private SearchActions.SearchAction presenter;

    private SearchMedicineAdapter adapter;
    private MedicationAddBinding binding;

    public static MedicationAddFragment newInstance(int category, Account account){
        MedicationAddFragment fragment = new MedicationAddFragment();
        Bundle args = new Bundle(1);
        args.putString("key:category", String.valueOf(category));
        args.putSerializable("Account:current_account", account);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Guarded because EventBus throws on a second register of the same subscriber.
        if(!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        category = getArguments().getString("key:category");
        account = (Account) getArguments().getSerializable("Account:current_account");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_medication_add_common, container, false);

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        binding.recyclerView.setHasFixedSize(false);
        binding.recyclerView.setNestedScrollingEnabled(true);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        binding.recyclerView.addItemDecoration(itemDecoration);

        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(adapter == null){
            adapter = new SearchMedicineAdapter(getActivity(), 1001);
            adapter.setClickListener(this);
        }
        binding.recyclerView.setAdapter(adapter);

        // The search result comes back as a SearchResultEvent, not from this call.
        presenter.search(account.getAccessToken(), category);
    }

    public void setSearcher(SearchActions.SearchAction addAction) {
        this.presenter = addAction;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SearchResultEvent event) {
        ArrayList<SearchMedicineItem> items = event.getItems();

        if (!CollectionUtil.isEmpty(items)) {
            // A case-insensitive match on the category drops results meant for another category;
            // the check is reached only for non-empty item lists, and an empty result keeps the
            // current items.
            if (!event.getKeyword().equalsIgnoreCase(category)) {
                return;
            }
            adapter.setItems(items);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(SearchMedicineItem medicineItem) {
        // Request code 103 routes the add-detail screen's result back to onActivityResult.
        ActivityMedicationAddDetail.startFromFragment(this, medicineItem, account, 103);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than OK leaves this screen open as it is.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 103:
                // "adjust" hands the medication on to the detail screen instead of closing
                if (data != null && TextUtils.equals("adjust", data.getStringExtra("type"))) {
                    Medication medication = (Medication) data.getSerializableExtra("medicine");
                    // The medication read from the extras is passed on, and code 104 makes the
                    // next OK result close this screen too.
                    ActivityMedicationDetail.startFromFragment(this, account, medication, 104);
                } else {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
                break;
            case 104:
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
                break;
        }
    }
}
