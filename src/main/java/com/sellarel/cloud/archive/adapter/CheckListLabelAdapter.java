/*
 * Supplies the header labels of a check-list table, one cell per factor showing its display name.
 * Each label starts at a fixed column width and is widened when the labels would leave the screen
 * width unfilled.
 */
package com.sellarel.cloud.archive.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;
import com.sellarel.mcloud.kidney.databinding.TextItemBinding;
import com.sellarel.mcloud.rafy.R;

import java.util.ArrayList;
import java.util.List;

public class CheckListLabelAdapter extends RecyclerView.Adapter {
    private List<CheckListFactor.CheckFactor> labels = new ArrayList<>();
    /**
     * Width in pixels of one column; the stretch test reserves one extra column of this width
     * beside the labels.
     */
    int columnWidth;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((LabelViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public CheckListLabelAdapter(int columnWidth) {
        this.columnWidth = columnWidth;
    }

    /**
     * Keeps the passed list rather than a copy; a null list would make getItemCount throw.
     */
    public void setLabels(List<CheckListFactor.CheckFactor> labels) {
        this.labels = labels;
        notifyDataSetChanged();
    }

    public LabelViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_checklist_table_label, parent, false);
        WindowManager wm = (WindowManager) parent.getContext().getSystemService(Context.WINDOW_SERVICE);
        // The width is read from the default display, so the stretch follows the screen width, not
        // the parent's width.
        int w = wm.getDefaultDisplay().getWidth();
        // Stretch the labels when they would not fill the screen width
        if (columnWidth * (getItemCount() + 1) < w) {
            // Example: columnWidth 200 px, four labels, screen 1080 px: 200 × 5 = 1000 < 1080, so
            // each label becomes (1080 − 200) / 4 = 220 px wide. Holders made while the count was
            // different keep their earlier width.
            float width = (float) (w - columnWidth) / getItemCount();
            int height = view.getLayoutParams().height;
            view.setLayoutParams(
                    new RecyclerView.LayoutParams(Math.round(width), height));
        }
        return new LabelViewHolder(view);
    }

    public void bindItem(LabelViewHolder holder, int position) {
        holder.binding.textView.setText(labels.get(position).cname);
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    class LabelViewHolder extends RecyclerView.ViewHolder {
        TextItemBinding binding;

        public LabelViewHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
        }
    }
}
