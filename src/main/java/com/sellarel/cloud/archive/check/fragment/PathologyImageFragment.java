/*
 * Shows one pathology report image together with the formatted time of its value, both taken from
 * the CheckListFactor and URL passed as arguments. onAttach keeps the host activity, onCreateView
 * inflates the binding and calls showFactor to fill it, and onDestroyView cancels any pending
 * image load and puts a placeholder drawable back. The link text to the detail view is shown and
 * made clickable only when the host reports isNormalType.
 */
package com.sellarel.cloud.archive.check.fragment;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.ImageLoader;
import com.sellarel.cloud.archive.PathologyDetalActivity;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;
import com.sellarel.mcloud.kidney.databinding.PhotoDetailBinding;
import com.sellarel.mcloud.rafy.R;

import java.util.Date;

public class PathologyImageFragment extends BaseFragment implements View.OnClickListener {


    private String imageUrl;
    PhotoDetailBinding binding;
    PathologyDetalActivity activity;
    private CheckListFactor checkFactor;

    public static PathologyImageFragment newInstance(CheckListFactor factor,String url) {
        PathologyImageFragment fragment = new PathologyImageFragment();
        Bundle args = new Bundle();
        args.putSerializable("check",factor);
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This cast throws ClassCastException under any other host. isNormalType in
        // showFactor relies on this reference.
        activity = (PathologyDetalActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A binding from an earlier view may still have a load pending; it is cancelled before a
        // new binding replaces it.
        if (binding != null) {
            ImageLoader.cancelDisplay(binding.smoothImage);
        }

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_pathology_img_detal, container, false);
        showFactor();

        return binding.getRoot();
    }

    private void showFactor() {
        checkFactor = (CheckListFactor) getArguments().getSerializable("check");
        // The value date is stored as a "yyyyMMddHHmmss" string; it is parsed to a Date and its
        // milliseconds are divided by 1000 before formatting, so formatTimestamp is handed seconds
        // (e.g. 1500 ms becomes 1).
        Date date = DateUtils.parse(checkFactor.getValueDate(), "yyyyMMddHHmmss");
        long timestamp = date.getTime() / 1000;
        String time = DateUtils.formatTimestamp(timestamp);
        binding.timeText.setText(time);
        imageUrl = getArguments().getString("url");
        // With no URL argument, no load is started and the image view keeps what the layout gives
        // it.
        if (imageUrl != null) {
            ImageLoader.displayImage(imageUrl, binding.smoothImage);
        }
        if (activity.isNormalType()) {
            binding.toDetailText.setVisibility(View.VISIBLE);
            binding.toDetailText.setOnClickListener(this);
        } else {
            binding.toDetailText.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Cancelling first keeps a load that finishes late from overwriting the placeholder set
        // next.
        ImageLoader.cancelDisplay(binding.smoothImage);
        binding.smoothImage.setImageResource(com.sellarel.mchat.R.drawable.ic_launcher);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }

    }
}
