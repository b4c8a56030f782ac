/*
 * Numeric row that accepts only a value within its RangeQuestion's bounds. It reuses the parent's
 * bind, then replaces the focus listener so that a commit is checked first: an empty input or an
 * out-of-range number reverts to the last accepted value, and only an in-range number is stored
 * and reported to the change listener. Before sizing the row it adapts the input frame to the
 * length of the question name, setting the width from the upper bound or moving the frame under
 * the title.
 */
package com.sellarel.questionnaire.adapter.editor;

import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sellarel.framework.util.StringUtil;
import com.sellarel.profile.R;
import com.sellarel.questionnaire.model2.BaseQuestion;
import com.sellarel.questionnaire.model2.RangeQuestion;
import com.sellarel.framework.util.DensityUtil;
import com.sellarel.questionnaire.util.KeyboardUtils;
import com.sellarel.questionnaire.util.ViewLayoutUtils;

public class LimitedInputHolder extends EditorHolder {

    /**
     * Last accepted text, used for reverts and cursor placement; bind never leaves it null.
     */
    private String originalValue;

    /**
     * The row height and input frame as inflated; each bind starts from them, since a recycled
     * holder keeps what a longer name set.
     */
    private final int defaultHeight = itemHeight;
    /**
     * Field initializers run after EditorHolder's constructor, so binding is already set here; the
     * params are copied so later edits to the live frame params leave this default untouched.
     */
    private final RelativeLayout.LayoutParams defaultFrameParams =
            new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) binding.inputFrame.getLayoutParams());

    public LimitedInputHolder(View itemView) {
        super(itemView);
    }

    /**
     * Names of 8 characters or fewer keep the default layout. For 9 to 16 characters the width
     * follows the upper bound: below 10 gives 60 dp, below 100 gives 70 dp, below 1000 gives 80
     * dp, and 1000 or more keeps the inflated width. For example, a range of 0 to 150 gives 80 dp.
     */
    private void adjustWidth() {
        // Restoring the defaults first undoes a width or a below-title placement left by an
        // earlier bind; a fresh copy is passed so the stored default itself is never edited.
        itemHeight = defaultHeight;
        binding.inputFrame.setLayoutParams(new RelativeLayout.LayoutParams(defaultFrameParams));
        if (!isLongValue()) {
            return;
        }
        if (isVeryLongValue()) {
            // Names over 16 characters put the frame on its own line below the title, so the row
            // wraps its content instead of using the fixed height.
            itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            ViewLayoutUtils.layoutBelow(binding.inputFrame, binding.title, false);
        } else {
            //调整输入框长度
            Float[] range = ((RangeQuestion) question).getRange();
            // range[1] is read as the upper bound, as in the commit check below; with an upper
            // bound of 5 the frame gets 60 dp.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) binding.inputFrame.getLayoutParams();
            if (range[1] < 10f) {
                lp.width = DensityUtil.dpToPxInt(itemView.getContext(), 60f);
            } else if (range[1] < 100f) {
                lp.width = DensityUtil.dpToPxInt(itemView.getContext(), 70f);
            } else if (range[1] < 1000f) {
                lp.width = DensityUtil.dpToPxInt(itemView.getContext(), 80f);
            }
            binding.inputFrame.setLayoutParams(lp);
        }
    }

    @Override
    public void bind(BaseQuestion q, int position) {
        // The parent bind sets the text, tap-to-focus and lock state; its focus listener is
        // replaced below, since a view holds only one.
        super.bind(q, position);
        originalValue = question.getValue();
        // With no stored value, an emptied input reverts to empty text.
        if (originalValue == null) {
            originalValue = "";
        }
        binding.input.setInputType(InputType.TYPE_CLASS_NUMBER);
        KeyboardUtils.initManager(itemView.getContext());
        binding.input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    binding.input.setSelection(originalValue.length());
                    binding.inputFrame.setBackgroundResource(R.drawable.editor_underline_selected);
                    KeyboardUtils.showKeyboard(binding.input, itemView);
                    setHighlighted(false);
                } else {
                    KeyboardUtils.hideKeyboard(itemView);
                    binding.inputFrame.setBackgroundResource(R.drawable.editor_underline);
                    String value = binding.input.getText().toString();
                    // When StringUtil reports the text empty, the last accepted value is put back
                    // and nothing is reported.
                    if (StringUtil.isEmpty(value)) {
                        binding.input.setText(originalValue);
                        return;
                    }
                    try {
                        Float[] range = ((RangeQuestion) question).getRange();
                        Float floatValue = Float.valueOf(value);
                        // Both bounds are inclusive: with a range of 0 to 150, 150 is stored and
                        // reported, while 151 shows a toast with the bounds and reverts the text.
                        if (floatValue >= range[0] && floatValue <= range[1]) {
                            // An accepted value becomes the new revert target.
                            originalValue = value;
                            question.setValue(value);
                            changeListener.onValueChanged();
                        } else {
                            String msg = value + "请输入" + range[0] + "-" + range[1]  + "范围内的数字";
                            Toast.makeText(itemView.getContext(), msg, Toast.LENGTH_SHORT).show();
                            binding.input.setText(originalValue);
                        }
                    } catch (Exception e) {
                        // Text that Float.valueOf cannot read is only logged; the typed text stays
                        // and the question keeps its old value.
                        Log.e("range", "parse error " + e);
                    }
                }
            }
        });
        // Must run before setViewExpanded, since it may switch itemHeight to WRAP_CONTENT.
        adjustWidth();
        ViewLayoutUtils.setViewExpanded(itemView, q.visible, itemHeight);
        ViewLayoutUtils.setEditable(binding.input, q.visible);
        // The visibility step above unlocks a visible input, so a read-only row is locked again;
        // the parent bind already cleared its frame background.
        if (!editable) {
            ViewLayoutUtils.setEditable(binding.input, false);
        }
    }
}
