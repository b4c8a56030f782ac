package com.sellarel.medication.base;

import android.text.Editable;

import com.sellarel.framework.util.StringUtil;
import com.sellarel.mcloud.data.bean.dbtable.MedicationAddPlanItem;

/**
 * @Package: com.sellarel.medication.base
 * @Description: 剂量输入过滤器
 */

public class DoseTextWatcher extends BaseTextWatcher {

    private MedicationAddPlanItem item;

    public void setItem(MedicationAddPlanItem item) {
        this.item = item;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        super.afterTextChanged(editable);
        String doseText = editable.toString();
        // setItem must be called before any edit, or item is null. Blank text stores 0, and
        // non-numeric text (such as a lone "." or "-") also stores 0.
        float num;
        try {
            num = StringUtil.isBlank(doseText) ? 0f : Float.parseFloat(doseText);
        } catch (NumberFormatException e) {
            num = 0f;
        }
        item.setNum(num);
    }
}
