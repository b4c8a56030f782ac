/*
 * Shows the check items returned by CheckListModule.getShowInspect in a vertical list with
 * dividers. The view is built in onCreateView, the adapter is attached in onActivityCreated once
 * the RecyclerView exists, and onStart reloads the data. Returning to this screen therefore always
 * shows the module's current items.
 */
package com.sellarel.cloud.archive.check.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.cloud.archive.adapter.CheckListAdapter;
import com.sellarel.cloud.archive.factor.CheckListModule;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.recyclerview.decoration.DividerItemDecoration;

public class CheckListFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private CheckListAdapter adapter;

    public static CheckListFragment newInstance() {
        return new CheckListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.container_recyclerview, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_checklist);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        // Declares that item changes do not alter the RecyclerView's own size, which lets it skip
        // relayout of itself on updates.
        recyclerView.setHasFixedSize(true);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupAdapter();
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshList();
    }

    private void setupAdapter() {
        adapter = new CheckListAdapter(getActivity());
        recyclerView.setAdapter(adapter);
    }

    private void refreshList() {
        // Skips the refresh while the adapter has not yet been created in onActivityCreated.
        if (adapter == null) {
            return;
        }

        adapter.setData(CheckListModule.getShowInspect());
    }
}
