/*
 * Keeps the chosen positions in its own set. setChecked replaces them and passes that same set to
 * the TagAdapter's selection. getView builds a new CheckedTextView for each tag and checks it when
 * its position is in the set.
 */
package com.sellarel.questionnaire.adapter2;

import android.view.View;
import android.widget.CheckedTextView;

import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The options of a multi-select sheet as tags of a TagFlowLayout; setChecked marks the indices
 * already chosen.
 */
public class OptionListAdapter extends TagAdapter<String> {

    private final Set<Integer> checked = new HashSet<>();

    public OptionListAdapter(List<String> options) {
        super(options);
    }

    public void setChecked(Set<Integer> selected) {
        checked.clear();
        // A null selection clears every check.
        if (selected != null) {
            checked.addAll(selected);
        }
        setSelectedList(checked);
    }

    @Override
    public View getView(FlowLayout parent, int position, String option) {
        CheckedTextView view = new CheckedTextView(parent.getContext());
        view.setText(option);
        view.setChecked(checked.contains(position));
        return view;
    }
}
