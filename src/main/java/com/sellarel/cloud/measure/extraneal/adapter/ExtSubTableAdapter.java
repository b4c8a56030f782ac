/*
 * Lists the records of one row as a sub-table. setRecords swaps the list and redraws, and
 * getItemCount reports one row even when the list is null or empty. Each holder either fills every
 * cell with "--" or writes the record's time, fluid name, inject, drainage, ultrafiltration and
 * remark. The drainage and ultrafiltration cells depend on earlier records in the same list, so
 * the holder reads the adapter's records field directly rather than only the record passed to it.
 * Tapping a filled row's remark opens the single-record detail for that record's measure UID.
 */
package com.sellarel.cloud.measure.extraneal.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.measure.extraneal.util.FluidNames;
import com.sellarel.mcloud.data.bean.dbtable.Extraneal;
import com.sellarel.mcloud.kidney.databinding.LabelListBinding;
import com.sellarel.mcloud.rafy.R;

import java.util.List;

/**
 * 腹透表格明细
 */

public class ExtSubTableAdapter extends RecyclerView.Adapter<ExtSubTableAdapter.SubTableViewHolder> {

    private Context context;
    /**
     * May be null until setRecords is called; null and empty are treated alike and produce one
     * placeholder row.
     */
    private List<Extraneal> records;

    public ExtSubTableAdapter(Context context) {
        this.context = context;
    }

    public void setRecords(List<Extraneal> records) {
        this.records = records;
        // The whole list is replaced, so every row is redrawn rather than individual items.
        notifyDataSetChanged();
    }

    @Override
    public SubTableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SubTableViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_sub_extraneal_table, parent, false));
    }

    @Override
    public void onBindViewHolder(SubTableViewHolder holder, int position) {
        // With no records the only position is 0, and null is passed so the holder draws the
        // placeholder instead of calling get on an empty or null list.
        holder.bindRecord(position, hasNoRecords() ? null : records.get(position));
    }

    @Override
    public int getItemCount() {
        // Example: a null or empty list gives 1 (the placeholder row); three records give 3.
        int count = hasNoRecords() ? 1 : records.size();
        return count;
    }

    private boolean hasNoRecords() {
        return records == null || records.isEmpty();
    }

    public class SubTableViewHolder extends RecyclerView.ViewHolder {

        LabelListBinding binding;

        public SubTableViewHolder(View itemView) {
            super(itemView);
            // Binds to the view already inflated from list_item_sub_extraneal_table, so that
            // layout must match LabelListBinding.
            binding = DataBindingUtil.bind(itemView);
        }

        public void bindRecord(int position, final Extraneal extraneal) {
            // Checks the adapter's list as well as the argument, so a stale holder bound against
            // an emptied list still shows the placeholder.
            if (hasNoRecords() || extraneal == null) {
                binding.indexText.setText("--");
                showPlaceholder();
                return;
            }
            // The shown index is 1-based: position 0 is labelled "1".
            binding.indexText.setText((position + 1) + "");
            bindRecordDetail(extraneal, position);
        }

        private void showPlaceholder() {
            binding.inTimeText.setText("--");
            binding.fluidText.setText("--");
            binding.injectText.setText("--");
            binding.drainageText.setText("--");
            binding.storeTimeText.setText("--");
            binding.ultrafiltrationText.setText("--");
            binding.remarkText.setText("--");
            // A recycled holder may still carry the detail-opening listener from a filled row, so
            // it is cleared to keep placeholder rows inert.
            binding.remarkText.setOnClickListener(null);
        }

        private void bindRecordDetail(final Extraneal extraneal, int position) {
            binding.inTimeText.setText(extraneal.getInTime());
            String currentFluidName = FluidNames.getFluidName(extraneal.getExtranealType());
            if (!"--".equals(currentFluidName)) {
                // Breaks the name into two lines just after the first character with code 37,
                // keeping that character on the first line. If the character is absent, indexOf
                // gives -1, so the first part is empty and the whole name follows a leading
                // newline.
                currentFluidName = currentFluidName.substring(0, currentFluidName.indexOf(37) + 1) + "\n" + currentFluidName.substring(currentFluidName.indexOf(37) + 1);
                binding.remarkText.setOnClickListener(null);
            }
            // An inject of 0 hides the fluid name and store time, while the inject cell below
            // still shows 0.
            if (extraneal.getInject() == 0) {
                binding.fluidText.setText("--");
                binding.storeTimeText.setText("--");
            } else {
                binding.fluidText.setText(currentFluidName);
                binding.storeTimeText.setText(String.valueOf(extraneal.getStoreTime()));
            }
            binding.injectText.setText(String.valueOf(extraneal.getInject()));
            //show drainage if any
            if (extraneal.getDrainage() > 0) {
                // Walks backwards from this drained record, summing inject and drainage until the
                // list start or an earlier record that itself has drainage. Each drained record
                // therefore accounts for every inject since the previous drain. Example:
                // inject/drainage of [2000/0, 2000/0, 0/4300] at position 2 gives injects 4000,
                // drainage 4300 and ultrafiltration 300. If position 1 had drainage 2100, position
                // 2 would count only itself.
                int injects = 0;
                int drainage = 0;
                // position is a local copy, so decrementing it here does not change which row this
                // holder is bound to.
                while (position >= 0) {
                    injects += records.get(position).getInject();
                    drainage += records.get(position).getDrainage();

                    if (position - 1 < 0 || records.get(position - 1).getDrainage() > 0) {
                        break;
                    }
                    position--;
                }
                binding.drainageText.setText(String.valueOf(drainage));
                // Negative when less was drained than injected, e.g. drainage 1800 against injects
                // 2000 shows -200.
                binding.ultrafiltrationText.setText(String.valueOf(drainage - injects));
            } else {
                binding.drainageText.setText("--");
                binding.ultrafiltrationText.setText("--");
            }

            String readMe = extraneal.getReadme().trim();
            if (TextUtils.isEmpty(readMe)) {
                binding.remarkText.setText("--");
            } else {


                // Splits on single spaces, so two spaces in a row yield an empty token; it is
                // appended and rejoined, which keeps the original spacing.
                String[] splits = readMe.split(" ");
                SpannableStringBuilder spannable = new SpannableStringBuilder();
                // Offset in the builder where the current token starts; it advances by the token
                // length plus one for the separator after it.
                int start = 0;
                String[] labels = context.getResources().getStringArray(R.array.extraneal_emergency_label_array);
                if (labels != null && labels.length > 0) {
                    for (int i = 0; i < splits.length; i++) {
                        spannable.append(splits[i]);
                        for (String label : labels) {
                            // Only a token exactly equal to a label is coloured; break stops after
                            // the first match so each token gets at most one span.
                            if (splits[i].equals(label)) {
                                spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.fragment_extraneal_table_hint_emergency_text_color)),
                                        start, start + splits[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                break;
                            }
                        }
                        // No separator is added after the last token, so the built text matches
                        // the trimmed remark.
                        if (i != splits.length - 1) {
                            spannable.append(" ");
                            start = start + 1 + splits[i].length();
                        }
                    }
                    binding.remarkText.setText(spannable);
                } else {
                    // Without labels the untrimmed remark is shown as is.
                    binding.remarkText.setText(extraneal.getReadme());
                }

            }
            // Set on every filled row, including ones whose remark shows "--", so any filled row's
            // remark cell opens the detail.
            binding.remarkText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MeasureFactory.getModuleByType(DeviceType2.DF)
                            .toSingleDetail(binding.getRoot().getContext(), extraneal.getMeasureUID(), true);
                }
            });
        }
    }
}
