/*
 * Answers an address question through a picker. Rows are wrap-content wide, with the answer laid
 * below the title. A tap opens an address picker seeded with the stored value, and a confirmed
 * pick stores only the location name, notifies the change listener and shows a short toast echoing
 * the saved value.
 */
package com.sellarel.questionnaire.holder.choice;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sellarel.questionnaire.model2.BaseQuestion;
import com.sellarel.framework.util.DensityUtil;
import com.sellarel.questionnaire.util.ViewLayoutUtils;
import com.sellarel.widget.picker.PickerFactory;
import com.sellarel.widget.picker.PickerListenerAdapter;

public class AddressQuestionHolder extends BaseQuestionHolder {
    public AddressQuestionHolder(View itemView) {
        super(itemView);
        // Set before any bind, so the base bind's setViewExpanded call already uses the
        // wrap-content width.
        cellWidth = ViewGroup.LayoutParams.WRAP_CONTENT;

    }

    @Override
    public void bind(BaseQuestion question, int index) {
        super.bind(question, index);
        ViewLayoutUtils.layoutBelow(binding.answerText, binding.titleText, false);
        binding.answerText.setMaxWidth(DensityUtil.dpToPxInt(itemView.getContext(), 720));
    }

    @Override
    public void onItemClick(final View view) {

        PickerFactory.INSTANCE.buildAddressPicker(view.getContext(), question.getValue(), new PickerListenerAdapter() {
            @Override
            public void onLocationSelected(String name, int provinceId, int cityId, int townId, View clickView) {
                // The province, city and town ids are dropped; the value is just the display name.
                question.setValue(name);
                listener.onValueChanged();
                Toast.makeText(view.getContext(), "select address\n" + question.getValue(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(View view) {
                super.onCancel(view);
            }
        }).show();
    }

}
