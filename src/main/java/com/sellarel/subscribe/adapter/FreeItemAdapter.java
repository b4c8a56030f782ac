/*
 * Shows a list of ServiceInfo.FreeItem entries, one inflated item_free row each, with the item's
 * name as the title and its tip as the content. setItems swaps the list and redraws. RecyclerView
 * then calls onCreateViewHolder and onBindViewHolder, which forward to createHolder and
 * bindHolder.
 */
package com.sellarel.subscribe.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.subscribe.R;
import com.sellarel.subscribe.databinding.FreeItemBinding;
import com.sellarel.subscribe.model.ServiceInfo;
import com.sellarel.subscribe.viewholder.DataBindingViewHolder;

import java.util.List;

public class FreeItemAdapter extends BaseServiceAdapter {

    /**
     * Null until setItems is called; getItemCount reports zero then, so bindHolder is never
     * reached without a list.
     */
    List<ServiceInfo.FreeItem> items;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder goes through createHolder, which builds a
        // FreeItemViewHolder for every view type.
        bindHolder((FreeItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void setItems(List<ServiceInfo.FreeItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public FreeItemViewHolder createHolder(ViewGroup parent, int viewType) {
        return new FreeItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_free, parent, false));
    }

    public void bindHolder(FreeItemViewHolder h, int position) {
        h.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class FreeItemViewHolder extends DataBindingViewHolder<ServiceInfo.FreeItem, FreeItemBinding> {
        public FreeItemViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(ServiceInfo.FreeItem d) {
            getBinding().tvTitle.setText(d.name);
            getBinding().tvContent.setText(d.tip);
        }
    }
}
