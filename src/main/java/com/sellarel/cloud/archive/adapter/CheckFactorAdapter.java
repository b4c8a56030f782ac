/*
 * Binds each check factor into an indicator row that shows its display name and either a single
 * result text or a value with its unit. A factor whose name equals "RESULT" takes the result
 * layout; every other factor takes the value-and-unit layout.
 */
package com.sellarel.cloud.archive.adapter;

import android.text.TextUtils;
import android.view.View;

import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;
import com.sellarel.mcloud.kidney.databinding.IndicatorResultBinding;
import com.sellarel.widget.recyclerview.ListBindingAdapter;
import com.sellarel.widget.recyclerview.holder.DataBindingViewHolder;

public class CheckFactorAdapter extends ListBindingAdapter<CheckListFactor.CheckFactor, IndicatorResultBinding> {
    public CheckFactorAdapter(int res) {
        super(res);
    }

    @Override
    public void convert(DataBindingViewHolder<IndicatorResultBinding> dataBindingViewHolder,
                        IndicatorResultBinding indicatorResultBinding, CheckListFactor.CheckFactor checkFactor) {
        // Views are hidden with INVISIBLE rather than GONE, so both layouts keep the same space.
        // Each branch sets all three visibilities because a recycled row may still carry the other
        // layout.
        if (TextUtils.equals(checkFactor.name, "RESULT")) {
            indicatorResultBinding.resultText.setText(checkFactor.value);
            indicatorResultBinding.unitText.setVisibility(View.INVISIBLE);
            indicatorResultBinding.valueText.setVisibility(View.INVISIBLE);
            indicatorResultBinding.resultText.setVisibility(View.VISIBLE);
        } else {
            indicatorResultBinding.valueText.setText(checkFactor.value);
            indicatorResultBinding.unitText.setText(checkFactor.unit);
            indicatorResultBinding.unitText.setVisibility(View.VISIBLE);
            indicatorResultBinding.valueText.setVisibility(View.VISIBLE);
            indicatorResultBinding.resultText.setVisibility(View.INVISIBLE);
        }
        indicatorResultBinding.nameText.setText(checkFactor.cname);
    }
}
