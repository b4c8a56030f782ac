/*
 * Shows an editable list of recipe items, each with an index, a fluid picked from a wheel dialog,
 * an inject volume and a store time in hours. When a field loses focus its text is range-checked
 * and written straight into the shared item list. Each such write, and each setItems call, is
 * reported to the optional OnRecipeChangedListener. The list is held by reference, so the caller
 * sees the edited items without any copy.
 */
package com.sellarel.cloud.measure.extraneal.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.measure.extraneal.bean.ExtranealRecipeItem;
import com.sellarel.cloud.measure.extraneal.util.FluidNames;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.kidney.databinding.RecipeItemBinding;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.WheelView;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

/**
 * 腹透基础设置适配器
 */

public class RecipeAdapter extends RecyclerView.Adapter<RecipeAdapter.RecipeViewHolder> {

    /**
     * Store times are shown with one decimal place, e.g. 3 becomes "3.0" and 4.56 becomes "4.6".
     */
    DecimalFormat formatter = new DecimalFormat("0.0");
    List<ExtranealRecipeItem> items;

    /**
     * The listener may be null; notifyListener checks before calling it.
     */
    public RecipeAdapter(List<ExtranealRecipeItem> items, OnRecipeChangedListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public void setItems(List<ExtranealRecipeItem> items) {
        this.items = items;
        notifyDataSetChanged();
        // A full replacement also counts as a recipe change, so the listener hears about it as
        // well as the view.
        notifyListener();
    }

    OnRecipeChangedListener listener;

    @Override
    public RecipeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecipeViewHolder holder = new RecipeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_extraneal_recipe, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecipeViewHolder holder, int position) {
        ExtranealRecipeItem item = items.get(position);
        holder.binding.indexText.setText(String.valueOf(item.getIndex()));
        holder.binding.fluidText.setText(FluidNames.getFluidName(item.getExtranealType()));
        // The listener captures the position at bind time; each rebind attaches a fresh one with
        // the current position.
        holder.binding.fluidLayout.setOnClickListener(new UnitClickListener(position));
        holder.binding.injectEdit.setText(String.valueOf(item.getInject()));
        double hours = 0;
        try {
            // If reading the store time throws, the field falls back to 0, shown as "0.0".
            hours = item.getStoreTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.binding.storeTimeEdit.setText(formatter.format(hours));
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 0 rows.
        return items == null || items.isEmpty() ? 0 : items.size();
    }

    /**
     * 透析液更改
     */
    class UnitClickListener implements View.OnClickListener {
        /**
         * Index into items fixed when the row was bound.
         */
        int position;

        public UnitClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            final View dialogView = LayoutInflater.from(view.getContext()).inflate(R.layout.medicine_unit_select_dialog, null);
            final WheelView wheelView = (WheelView) dialogView.findViewById(R.id.wv_musd_medicine_unit);
            wheelView.setOffset(2);
            wheelView.setItems(Arrays.asList(CloudApplication.getInstance().getResources().getStringArray(R.array.pd_fluid)));
            wheelView.setSelection(0);
            // Fluid types are 1-based while wheel entries are 0-based, so type 1 selects the first
            // entry.
            wheelView.setSelection(items.get(position).getExtranealType() - 1);

            builder.setPositiveButton(view.getContext().getString(com.sellarel.subscribe.R.string.public_submit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Maps the chosen text back to its index and adds 1 to store a 1-based type;
                    // only this row is redrawn.
                    items.get(position).setExtranealType(FluidNames.indexOfFluid(wheelView.getSelectedItem()) + 1);
                    notifyItemChanged(position);
                }
            });
            builder.setView(dialogView).setTitle("腹透液选择");
            builder.setNegativeButton(view.getContext().getString(R.string.cancel), null);
            builder.create().show();
        }
    }

    /**
     * Allows at most one digit after the last dot in the current text. Once the field holds a dot
     * with something after it, any insertion placed after the dot is rejected by returning "".
     * Insertions at or before the dot pass unchanged. Example: with "2.5", typing at the end
     * (dstart 3, dot at 1) is refused, while "2." still accepts "5".
     */
    class DecimalInputFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String destText = dest.toString();
            // 查找小数点的位置
            int dotpos = destText.lastIndexOf('.');
            if (dotpos >= 0) {
                // 小数点后已有一位时，不再接受小数点后的输入
                if (destText.substring(dotpos).length() > 1) {
                    if (dstart > dotpos) {
                        return "";
                    }
                }
            }

            return source;
        }
    }

    class RecipeViewHolder extends RecyclerView.ViewHolder {

        RecipeItemBinding binding;

        public RecipeViewHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);

            // On focus loss the text is parsed as an integer; empty or non-numeric text counts as
            // 0. Values outside 1 to 99999 show a toast, clear the field and store 0. Valid values
            // are written back in normal form, e.g. "0120" becomes "120".
            binding.injectEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    // getAdapterPosition is negative when the holder is no longer bound to a row,
                    // and the write is skipped so no stale index is touched.
                    if (!b && getAdapterPosition() >= 0) {
                        String text = binding.injectEdit.getText().toString();
                        int vol = 0;
                        if (!TextUtils.isEmpty(text)) {
                            try {
                                vol = Integer.valueOf(text);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (vol <= 0 || vol > 99999) {
                            ToastUtil.show(binding.getRoot().getContext(), "灌入量的范围为1-99999ml");
                            text = "";
                            binding.injectEdit.setText(text);
                            vol = 0;
                        } else {
                            binding.injectEdit.setText(String.valueOf(vol));
                        }
                        // Stored even when invalid, as 0, so the item matches the cleared field.
                        items.get(getAdapterPosition()).setInject(vol);
                        notifyListener();
                    }
                }
            });

            binding.storeTimeEdit.setFilters(new InputFilter[]{new DecimalInputFilter()});
            binding.storeTimeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    // Same pattern for store time: 0.5 to 24 hours inclusive is kept and
                    // reformatted, e.g. "3" becomes "3.0". Anything else, such as "0.4" or empty
                    // text, shows a toast, clears the field and stores 0.
                    if (!b && getAdapterPosition() >= 0) {
                        String text = binding.storeTimeEdit.getText().toString();
                        double hour = 0.0d;
                        if (!TextUtils.isEmpty(text)) {
                            try {
                                hour = Double.valueOf(text);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (hour < 0.5 || hour > 24) {
                            ToastUtil.show(binding.getRoot().getContext(), "存留时间的范围为0.5-24h");
                            text = "";
                            hour = 0;
                            binding.storeTimeEdit.setText(text);
                        } else {
                            binding.storeTimeEdit.setText(formatter.format(hour));
                        }
                        items.get(getAdapterPosition()).setStoreTime(hour);
                        notifyListener();
                    }
                }
            });
        }
    }

    public interface OnRecipeChangedListener {
        void onRecipeChanged();
    }

    /**
     * No-op when no listener was given.
     */
    private void notifyListener() {
        if (listener != null) {
            listener.onRecipeChanged();
        }
    }
}
