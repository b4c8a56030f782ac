/*
 * Shows a list of SubscribeRecord entries in a RecyclerView, one data-bound face_history_item row
 * per record. setItems copies the records into the adapter's own list and redraws it. Each
 * holder's bind fills in content, a formatted price, the date, the state text and a state
 * background from one record.
 */
package com.sellarel.subscribe.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.subscribe.R;
import com.sellarel.subscribe.databinding.FaceHistoryItemBinding;
import com.sellarel.subscribe.model.SubscribeRecord;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class FaceHistoryAdapter extends RecyclerView.Adapter {
    private List<SubscribeRecord> items = new ArrayList<>();
    private Context context;
    TreeMap sortedItems = new TreeMap();

    public FaceHistoryAdapter(Context context) {
        super();
        this.context = context;
    }

    public void setItems(List<SubscribeRecord> items) {
        // A null or empty argument is ignored, so the previous rows stay on screen; this method
        // cannot clear the list.
        if (items == null || items.isEmpty()) {
            return;
        }

        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public FaceHistoryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return new FaceHistoryViewHolder(inflater.inflate(R.layout.face_history_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rvViewHolder, int position) {
        this.bindViewHolder((FaceHistoryViewHolder) rvViewHolder, position);
    }

    public void bindViewHolder(FaceHistoryViewHolder faceHistoryViewHolder, int position) {
        faceHistoryViewHolder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    static class FaceHistoryViewHolder extends RecyclerView.ViewHolder {
        private FaceHistoryItemBinding binding;
        /**
         * Each holder keeps its own formatter, and "0.00" always prints two decimals: a price of
         * "12.5" shows as 价格：12.50元 and "3" shows as 价格：3.00元.
         */
        private DecimalFormat priceFormat = new DecimalFormat("0.00");

        public FaceHistoryViewHolder(View itemView) {
            super(itemView);
            binding = (FaceHistoryItemBinding) DataBindingUtil.bind(itemView);
        }

        public void bind(SubscribeRecord item) {
            // A null record returns early and leaves whatever the recycled holder showed before.
            if (item == null) {
                return;
            }

            binding.contentText.setText(item.getContent());
            if (TextUtils.isEmpty(item.getPrice())) {
                // The price text is cleared rather than left alone, so a recycled row does not
                // keep another record's price.
                binding.priceText.setText("");
            } else {
                // Double.valueOf throws NumberFormatException when the price string is not a
                // number, and that exception propagates out of binding.
                binding.priceText.setText("价格：" + priceFormat.format(Double.valueOf(item.getPrice())) + "元");
            }
            binding.dateText.setText(item.getDate());
            binding.stateText.setText(item.getStateText());
            binding.stateText.setBackgroundResource(item.getStateIcon());
        }
    }
}
