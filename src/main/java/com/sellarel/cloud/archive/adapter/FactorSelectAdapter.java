/*
 * Shows factors as a single-choice list: the first factor starts selected, and a tap on a row
 * makes its factor the selection and rebinds every row. getSelected reports the current choice. A
 * row counts as selected when its code equals the selected factor's code.
 */
package com.sellarel.cloud.archive.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor.CheckFactor;
import com.sellarel.mcloud.rafy.R;

import java.util.List;

public class FactorSelectAdapter extends RecyclerView.Adapter {

    List<CheckFactor> factors;

    public FactorSelectAdapter(List<CheckFactor> factors) {
        this.factors = factors;
        // The list must hold at least one factor: get(0) throws on an empty list, and a null list
        // fails here too.
        selected = factors.get(0);
    }

    private CheckFactor selected;

    public CheckFactor getSelected() {
        return selected;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FactorViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.check_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((FactorViewHolder) holder).bindFactor(factors.get(position));
    }

    @Override
    public int getItemCount() {
        return factors == null ? 0 : factors.size();
    }

    public class FactorViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;

        private CheckFactor factor;

        public FactorViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.check_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebinding all rows is what clears the previous choice's highlight.
                    selected = factor;
                    notifyDataSetChanged();
                }
            });
        }

        public void bindFactor(CheckFactor factor) {
            this.factor = factor;
            nameView.setText(factor.getTitle());
            // Matching by code means factors sharing a code are highlighted together.
            if (TextUtils.equals(selected.getCode(), factor.getCode())) {
                nameView.setSelected(true);
                itemView.setSelected(true);
                // Selected and pressed are set and cleared together, so whichever state the row's
                // drawables react to tracks the choice.
                itemView.setPressed(true);
            } else {
                nameView.setSelected(false);
                itemView.setSelected(false);
                itemView.setPressed(false);
            }
        }
    }
}
