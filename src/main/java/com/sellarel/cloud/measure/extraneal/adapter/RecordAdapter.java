/*
 * Lists a copy of the given records as numbered rows with in-time, fluid name, inject, drainage
 * and ultrafiltration. The constructor copies the caller's list into its own ArrayList, so later
 * changes to that list are not shown and no setter replaces the data. Drainage and ultrafiltration
 * are grouped backwards over the preceding records in the same way as ExtSubTableAdapter.
 */
package com.sellarel.cloud.measure.extraneal.adapter;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.cloud.measure.extraneal.util.FluidNames;
import com.sellarel.mcloud.data.bean.dbtable.Extraneal;
import com.sellarel.mcloud.kidney.databinding.ExtranealDetailBinding;
import com.sellarel.mcloud.rafy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 腹透明细Adapter
 */

public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.RecordViewHolder> {

    /**
     * Owned by the adapter; it is filled only in the constructor.
     */
    List<Extraneal> records = new ArrayList<>();

    public RecordAdapter(List<Extraneal> records) {
        this.records.clear();
        this.records.addAll(records);
    }

    @Override
    public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecordViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_extraneal_record, parent, false));
    }

    @Override
    public void onBindViewHolder(RecordViewHolder holder, int position) {
        Extraneal extraneal = records.get(position);
        holder.binding.count.setText(String.valueOf(position + 1));
        holder.binding.time.setText(extraneal.getInTime());
        // An inject of 0 hides the fluid name, as in the sub-table.
        if (extraneal.getInject() == 0) {
            holder.binding.extraneal.setText("--");
        } else {
            holder.binding.extraneal.setText(FluidNames.getFluidName(extraneal.getExtranealType()));
        }
        holder.binding.inject.setText(String.valueOf(extraneal.getInject()));

        if (extraneal.getDrainage() > 0) {
            int injects = 0;
            int drainage = 0;
            // Sums inject and drainage from this record back to the list start or the previous
            // record with drainage. Example: [1500/0, 0/1700] at position 1 gives drainage 1700
            // and ultrafiltration 200.
            while (position >= 0) {
                injects += records.get(position).getInject();
                drainage += records.get(position).getDrainage();

                if (position - 1 < 0 || records.get(position - 1).getDrainage() > 0) {
                    break;
                }
                position--;
            }
            holder.binding.drainage.setText(String.valueOf(drainage));
            holder.binding.ultrafiltration.setText(String.valueOf(drainage - injects));
        } else {
            holder.binding.drainage.setText("--");
            holder.binding.ultrafiltration.setText("--");
        }
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    public class RecordViewHolder extends RecyclerView.ViewHolder {

        ExtranealDetailBinding binding;

        public RecordViewHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
        }
    }
}
