/*
 * Adapts a list of check-list records to image_item views, creating ImgViewHolder cells and
 * passing each position and record to the holder's bind. With no list set, the count is zero.
 */
package com.sellarel.cloud.archive.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.cloud.archive.holder.RecordViewHolder;
import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;
import com.sellarel.mcloud.rafy.R;

import java.util.List;

public class ImgAdapter extends RecyclerView.Adapter {

    private Context context;

    private List<CheckListFactor> factors;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((RecordViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public ImgAdapter(Context context) {
        this.context = context;
    }

    public RecordViewHolder newViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout parameters on the layout's root are not applied
        // and the layout manager supplies defaults.
        return new ImgViewHolder(View.inflate(context, R.layout.image_item, null));
    }

    public void bindItem(RecordViewHolder holder, int position) {
        holder.bind(position, factors.get(position));
    }

    @Override
    public int getItemCount() {
        return factors == null ? 0 : factors.size();
    }

    public static class ImgViewHolder extends RecordViewHolder {

        public ImgViewHolder(View view) {
            super(view);
        }

        @Override
        public void bind(int position, Object item) {
            // The item must be a CheckListFactor; any other type throws ClassCastException here.
            CheckListFactor factor = (CheckListFactor) item;
        }
    }
}
