/*
 * Bottom-sheet option picker with the same argument-Bundle scheme and listener contract as
 * ChooseDialogFragment. It has no images or radio flag. It shows a title and has an explicit
 * cancel button. The selection is read from the option layout view rather than from the adapter.
 */
package com.sellarel.questionnaire.dialog;

import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.profile.R;
import com.sellarel.profile.databinding.SelectDialogBinding;
import com.sellarel.questionnaire.adapter2.OptionListAdapter;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SelectDialogFragment extends BottomSheetDialogFragment {
    SelectDialogBinding binding;
    SelectListener listener;
    ArrayList<String> options = new ArrayList<>();
    /**
     * Checked positions into options, restored from the arguments in onViewCreated; Serializable
     * so it fits in the Bundle.
     */
    LinkedHashSet<Integer> selected = new LinkedHashSet<>();
    OptionListAdapter adapter;

    public interface SelectListener {
        void onCancelled();

        void onConfirmed(List<String> values);
    }

    public static SelectDialogFragment newInstance(String label, ArrayList<String> options,
                                                   LinkedHashSet<Integer> selected) {
        SelectDialogFragment fragment = new SelectDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", label);
        args.putStringArrayList("box", options);
        args.putSerializable("selectItems", selected);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_questionnaire_select, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // dismiss() does not trigger onCancel, so onCancelled is called here exactly once for the
        // button.
        binding.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancelled();
                }
            }
        });

        options = getArguments().getStringArrayList("box");
        // Unchecked cast, valid because newInstance stores a LinkedHashSet<Integer> under this
        // key.
        selected = (LinkedHashSet<Integer>) getArguments().getSerializable("selectItems");
        adapter = new OptionListAdapter(options);
        binding.optionLayout.setAdapter(adapter);
        // The adapter is attached before the saved indices are checked.
        adapter.setChecked(selected);
        binding.titleView.setText(getArguments().getString("title"));

        binding.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    List<String> outValue = new ArrayList<>();
                    // The checked state is read from the layout view, so it reflects the user's
                    // changes rather than the initial set.
                    Set<Integer> checkSet = binding.optionLayout.getSelectedList();
                    // Output follows option order: options [x, y] with selection {1, 0} give [x,
                    // y]. Indices outside options are skipped.
                    for (int i = 0; i < options.size(); i++) {
                        if (checkSet.contains(i)) {
                            outValue.add(options.get(i));
                        }
                    }
                    listener.onConfirmed(outValue);
                    dismiss();
                }
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Covers back press, an outside touch and dragging the sheet away; the cancel button takes
        // its own path above.
        if (listener != null) {
            listener.onCancelled();
        }
        super.onCancel(dialog);
    }

    /**
     * Returns this for chaining after newInstance; without a listener, confirm leaves the sheet
     * open.
     */
    public SelectDialogFragment setListener(SelectListener listener) {
        this.listener = listener;
        return this;
    }
}
