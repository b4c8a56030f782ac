/*
 * Shows a list of kartes with an empty placeholder, filled by the owner through showKarteList.
 */
package com.sellarel.cloud.karte.ui.fragment;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.cloud.karte.adapter.KarteAdapter;
import com.sellarel.cloud.karte.bean.Karte;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.kidney.databinding.DateRecordListBinding;
import com.sellarel.mcloud.rafy.R;

import java.util.List;

public class KarteListFragment extends BaseFragment {

    DateRecordListBinding binding;

    KarteAdapter adapter;

    public KarteListFragment() {
    }

    public static KarteListFragment newInstance() {
        return new KarteListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.binding = (DateRecordListBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_karte, container, false);
        setupAdapter();
        return binding.getRoot();
    }

    private void setupAdapter() {
        this.adapter = new KarteAdapter();
        binding.karteList.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.karteList.setAdapter(adapter);
    }

    /**
     * binding and adapter are set only in onCreateView, so this must be called after the view
     * exists. Null or empty data shows the empty view, and the data, even null, is still passed to
     * the adapter.
     */
    public void showKarteList(List<Karte> data) {
        if (data == null || data.isEmpty()) {
            binding.emptyView.setVisibility(View.VISIBLE);
        } else {
            binding.emptyView.setVisibility(View.GONE);
        }
        adapter.setKartes(data);
    }

}
