/*
 * Lists records as selectable rows, each showing a formatted date, a check state and a label, and
 * tracks which adapter positions are selected under a cap. setSelectedCount sets how many more
 * picks are allowed out of three. toggleSelection adds or removes a position within that cap.
 * convert redraws the check state from the selected positions on every bind.
 */
package com.sellarel.cloud.archive.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.sellarel.cloud.archive.factor.CheckFactorManager;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;
import com.sellarel.mcloud.kidney.databinding.NearCheckDateItemBinding;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.recyclerview.ListBindingAdapter;
import com.sellarel.widget.recyclerview.holder.DataBindingViewHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NearCheckDateAdapter extends ListBindingAdapter<CheckListFactor, NearCheckDateItemBinding> {
    private int maxSelectable = 0;

    List<Integer> selectedPositions = new ArrayList<>();

    public NearCheckDateAdapter() {
        super(R.layout.item_near_check_date);
    }

    public void setSelectedCount(int selectedCount) {
        // Remaining picks out of three: a count of 1 leaves 2, and a count of 3 leaves 0, so
        // toggleSelection then ignores every tap; a negative count is capped back to 3.
        this.maxSelectable = 3 - selectedCount;
        if (maxSelectable > 3) {
            maxSelectable = 3;
        }
    }

    public void toggleSelection(Context context, Integer index) {
        if (maxSelectable <= 0) return;
        if (selectedPositions.contains(index)) {
            // index is an Integer, so this removes the matching value, not the element at that
            // position.
            selectedPositions.remove(index);
            notifyDataSetChanged();
        } else {
            // Adding past the cap shows a notice and leaves the selection unchanged.
            if (selectedPositions.size() >= maxSelectable) {
                ToastUtil.show(context, "最多添加3条数据");
                notifyDataSetChanged();
                return;
            }
            selectedPositions.add(index);
            notifyDataSetChanged();
        }
    }

    public List<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    @Override
    public int[] getClickIds() {
        return new int[]{R.id.rl_near_check, R.id.rb};
    }

    @Override
    public void convert(DataBindingViewHolder<NearCheckDateItemBinding> holder, NearCheckDateItemBinding itemBindingView, CheckListFactor data) {
        int position = holder.getAdapterPosition();
        if (selectedPositions.contains(position)) {
            itemBindingView.radioButton.setChecked(true);
        } else {
            itemBindingView.radioButton.setChecked(false);
        }

        itemBindingView.dateText.setText(formatDate(data.getValueDate()));

        // Types listed by CheckFactorManager show their type name. Any other record shows 其他 alone
        // when its label is empty or already 其他; otherwise it shows 其他 and the label joined by a
        // dash.
        if (CheckFactorManager.getInstance().getCustomTypes().contains(data.getValueType())) {
            itemBindingView.itemLabelText.setText(data.getTypeName());
        } else {
            String itemLabel = data.getItemLabel();
            if (TextUtils.isEmpty(itemLabel) || TextUtils.equals("其他", itemLabel)) {
                itemBindingView.itemLabelText.setText("其他");
            } else {
                itemBindingView.itemLabelText.setText("其他-" + itemLabel);
            }
        }
    }

    public String formatDate(String measureDate) {
        try {
            Date date = DateUtils.INPUT_FORMAT.parse(measureDate);
            return DateUtils.OUTPUT_FORMAT.format(date);
        } catch (Exception e) {
            return "";
        }
    }
}
