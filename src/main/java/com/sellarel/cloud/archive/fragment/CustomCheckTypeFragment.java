/*
 * Shows all records of the current account grouped by item label in an expandable list. loadData
 * builds a CheckListResult on an io thread: it reads every record, then asks the controller for
 * groups keyed by each record's label. The result reaches the adapter on the main thread. A child
 * click opens that record's detail screen, and the subscription is dropped in onDestroyView.
 */
package com.sellarel.cloud.archive.fragment;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.sellarel.cloud.archive.CustomCheckHistoryDetailAvtivity;
import com.sellarel.cloud.archive.adapter.CustomCheckTypeExpAdapter;
import com.sellarel.cloud.archive.controller.CheckListController;
import com.sellarel.cloud.archive.database.CheckListResult;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;
import com.sellarel.mcloud.kidney.databinding.FragmentCustomChecktypeListBinding;
import com.sellarel.mcloud.rx.EmptySubscriber;

import rx.functions.Func1;

import java.util.ArrayList;
import java.util.List;

public class CustomCheckTypeFragment extends BaseFragment {

    FragmentCustomChecktypeListBinding binding;
    CustomCheckTypeExpAdapter adapter;
    CheckListController controller;
    /**
     * Held only so that onDestroyView can unsubscribe a pending load.
     */
    rx.Subscription subscription;

    public static CustomCheckTypeFragment newInstance() {
        return new CustomCheckTypeFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, com.sellarel.mcloud.rafy.R.layout.fragment_custom_checktype_list, container, false);
        controller = new CheckListController();
        controller.setAccount(AccountProxy.getInstance().getCurrentAccount());
        initAdapter();
        initListeners();
        // Runs after initAdapter because the result is handed to that adapter.
        loadData();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        if (subscription != null) {
            // Stops delivery of a load still in flight, so handleResult does not run against a
            // destroyed view.
            subscription.unsubscribe();
        }
        super.onDestroyView();
    }

    private void loadData() {
        // just(1) only triggers the map, so the reads inside it run on the io scheduler given
        // below.
        subscription = rx.Observable.just(1).map(new Func1<Integer, CheckListResult>() {
            @Override
            public CheckListResult call(Integer integer) {
                CheckListResult result = new CheckListResult();
                result.factors = controller.getAll();
                if (result.factors == null || result.factors.isEmpty()) return result;
                // One key per record, in record order, with duplicates kept; records labeled A, A
                // and B give the keys A, A, B.
                List<String> keys = new ArrayList<>();
                for (CheckListFactor factor : result.factors) {
                    keys.add(factor.getItemLabel());
                }
                result.groups = controller.getGroupedFactors(keys);
                return result;
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new EmptySubscriber() {
                @Override
                public void onNext(Object o) {
                    handleResult((CheckListResult) o);
                }

                public void handleResult(CheckListResult result){
                    super.onNext(result);
                    // No records, or a group count different from the record count, shows the
                    // empty view and leaves the adapter as it was. For example, 4 records with 4
                    // groups fill the list, while 4 records with 2 groups show the empty view.
                    if (result.factors == null || result.factors.isEmpty()){
                        binding.emptyView.setVisibility(View.VISIBLE);
                        return;
                    }
                    if (result.groups == null || result.groups.size() != result.factors.size()){
                        binding.emptyView.setVisibility(View.VISIBLE);
                        return;
                    }
                    binding.emptyView.setVisibility(View.GONE);
                    adapter.setData(result.factors,result.groups);
                }
            });
    }

    private void initAdapter() {
        adapter = new CustomCheckTypeExpAdapter(getContext());
        binding.expandableList.setAdapter(adapter);
    }

    private void initListeners() {
        binding.expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // getChild is cast to CheckListFactor, and that record's measure UID opens the
                // detail screen; returning true marks the click as handled.
                CheckListFactor factor = (CheckListFactor)adapter.getChild(groupPosition,childPosition);
                CustomCheckHistoryDetailAvtivity.start(getContext(),factor.getMeasureUID());
                return true;
            }
        });
    }
}
