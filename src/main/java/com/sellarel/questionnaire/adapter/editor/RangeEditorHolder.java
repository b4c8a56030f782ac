/*
 * Row for a BlankQuestion with two numeric blanks, shown as two inputs each followed by a label.
 * Each input is checked on focus loss against the range parsed from its own blank name: a valid
 * entry commits both inputs' current text to the question through fillBlank, while an empty or
 * out-of-range entry is reset to the question's stored text for that blank. Unlike the
 * single-input holders it never calls the change listener, and gaining focus does not clear the
 * highlight.
 */
package com.sellarel.questionnaire.adapter.editor;

import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.widget.Toast;

import com.sellarel.framework.util.StringUtil;
import com.sellarel.profile.R;
import com.sellarel.profile.databinding.QuestionEditBinding;
import com.sellarel.questionnaire.adapter.QuestionnaireChangeListener;
import com.sellarel.questionnaire.adapter.QuestionnaireItemView;
import com.sellarel.questionnaire.model2.BaseQuestion;
import com.sellarel.questionnaire.model2.BlankQuestion;
import com.sellarel.questionnaire.util.KeyboardUtils;
import com.sellarel.questionnaire.util.ViewLayoutUtils;

import java.util.List;

public class RangeEditorHolder extends RecyclerView.ViewHolder implements QuestionnaireItemView {

    protected QuestionEditBinding binding;
    protected BaseQuestion question;
    protected QuestionnaireChangeListener changeListener;
    /**
     * Row height in dp for setViewExpanded.
     */
    protected int itemHeight = 120;
    /**
     * Defaults to true, so a row bound without a setEditable call is editable.
     */
    protected boolean editable = true;


    public RangeEditorHolder(View itemView) {
        super(itemView);
        binding = android.databinding.DataBindingUtil.bind(itemView);
    }

    @Override
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public void setChangeListener(QuestionnaireChangeListener questionnaireChangeListener) {
        this.changeListener = questionnaireChangeListener;
    }

    @Override
    public void bind(BaseQuestion q, int position) {
        question = q;
        // The caller must pass a BlankQuestion; each list below is read at indexes 0 and 1, so
        // each needs at least two entries.
        BlankQuestion bq = (BlankQuestion)q;
        // Final because the focus listeners capture it; each listener looks up its own blank's
        // name for the range check.
        final List<String> blanks = bq.getBlankNames();
        List<String> texts = bq.splitText();
        List<String> ranges = bq.splitAroundBlank();


        binding.title.setText(q.name);
        // Inputs show the per-blank text from splitAroundBlank and labels the text from splitText,
        // pairing entry 0 with the first input and entry 1 with the second.
        binding.firstInput.setText(ranges.get(0));
        binding.firstLabel.setText(texts.get(0));
        binding.secondInput.setText(ranges.get(1));
        binding.secondLabel.setText(texts.get(1));

        binding.firstInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        binding.secondInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        KeyboardUtils.initManager(itemView.getContext());

        // Tapping an underline moves focus into its input, which runs the focus handling below.
        binding.secondUnderline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.secondInput.requestFocus();
            }
        });

        binding.firstUnderline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.firstInput.requestFocus();
            }
        });

        binding.firstInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String value = binding.firstInput.getText().toString();
                    // Only this input is checked, yet commitValue writes both, so the other blank
                    // is stored with whatever text it shows.
                    if (isValidInRange(value, blanks.get(0))) {
                        commitValue();
                    } else {
                        // Rejected or empty text is replaced with the stored text for blank 0,
                        // re-read from the question.
                        binding.firstInput.setText(getRangeText(0));
                    }
                    binding.firstUnderline.setBackgroundResource(R.drawable.editor_underline);
                    KeyboardUtils.hideKeyboard(itemView);
                } else {
                    binding.firstUnderline.setBackgroundResource(R.drawable.editor_underline_selected);
                    // The cursor is placed at the length of the stored text for this blank.
                    binding.firstInput.setSelection(getRangeText(0).length());
                    KeyboardUtils.showKeyboard(binding.firstInput, itemView);
                }
            }
        });

        // Same handling as the first input, for blank 1.
        binding.secondInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String text = binding.secondInput.getText().toString();

                    if (isValidInRange(text, blanks.get(1))) {
                        commitValue();
                    } else {
                        binding.secondInput.setText(getRangeText(1));
                    }
                    binding.secondUnderline.setBackgroundResource(R.drawable.editor_underline);
                    KeyboardUtils.hideKeyboard(itemView);
                }else {
                    binding.secondUnderline.setBackgroundResource(R.drawable.editor_underline_selected);
                    binding.secondInput.setSelection(getRangeText(1).length());
                    KeyboardUtils.showKeyboard(binding.secondInput, itemView);
                }
            }
        });

        // Both inputs follow the question's visibility; the read-only check afterwards overrides
        // this and also clears both underlines.
        ViewLayoutUtils.setViewExpanded(itemView, q.visible, itemHeight);
        ViewLayoutUtils.setEditable(binding.secondInput, q.visible);
        ViewLayoutUtils.setEditable(binding.firstInput, q.visible);

        if (!editable) {
            ViewLayoutUtils.setEditable(binding.firstInput, false);
            ViewLayoutUtils.setEditable(binding.secondInput, false);
            binding.firstUnderline.setBackgroundResource(0);
            binding.secondUnderline.setBackgroundResource(0);
        }

    }

    @Override
    public void setHighlighted(boolean highlighted) {
        if (highlighted) {
            binding.container.setBackgroundColor(0x32FF7373);
        } else {
            binding.container.setBackgroundColor(0xffffffff);
        }
    }

    private boolean isValidInRange(String text, String blanks) {
        // Empty text fails without a toast, so the caller restores the stored text silently.
        if (StringUtil.isEmpty(text)) return false;

        // Bounds come from parsing the blank name, index 0 as minimum and 1 as maximum, both
        // inclusive: for a parsed range of 1 to 10, both 1 and 10 pass and 11 shows a toast.
        Float[] range = BlankQuestion.parseRange(blanks);
        Float value = Float.valueOf(text);
        if (value >= range[0] && value <= range[1]) {
            return true;
        } else {
            String msg = text + "请输入" + range[0] + "-" + range[1] + "范围内的数字";
            Toast.makeText(itemView.getContext(), msg, Toast.LENGTH_SHORT).show();
            return false;
        }

    }

    private void commitValue() {
        // Reads both inputs, passing the first as min and the second as max, so a commit from
        // either input stores the pair together.
        String min = binding.firstInput.getText().toString();
        String max = binding.secondInput.getText().toString();
        ((BlankQuestion)question).fillBlank(min, max);
    }

    private String getRangeText(int index) {
        // Re-splits the question's text on each call instead of reusing the lists from bind.
        BlankQuestion bq = (BlankQuestion)question;
        return bq.splitAroundBlank().get(index);
    }
}
