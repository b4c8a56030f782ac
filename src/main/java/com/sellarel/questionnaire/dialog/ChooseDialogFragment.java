/*
 * Dialog that lists options, with a radio flag and optional images passed to CheckOptionAdapter,
 * and reports the chosen option strings to a ChooseListener. newInstance packs everything into the
 * argument Bundle. onViewCreated unpacks it, builds the adapter, pre-checks the given indices and
 * caps the list height. Confirm maps checked indices back to option text. Back press or an outside
 * touch calls onCancelled. The listener is a plain field, not an argument, so a recreated fragment
 * has none until setListener is called again.
 */
package com.sellarel.questionnaire.dialog;

import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.framework.util.DensityUtil;
import com.sellarel.profile.R;
import com.sellarel.profile.databinding.ChooseDialogBinding;
import com.sellarel.questionnaire.adapter2.CheckOptionAdapter;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ChooseDialogFragment extends DialogFragment {
    ChooseDialogBinding binding;
    ChooseListener listener;
    ArrayList<String> options = new ArrayList<>();
    ArrayList<String> images = new ArrayList<>();
    /**
     * Checked positions into options. LinkedHashSet is Serializable, which putSerializable
     * requires, and keeps insertion order.
     */
    LinkedHashSet<Integer> selected = new LinkedHashSet<>();
    CheckOptionAdapter adapter;

    public interface ChooseListener {
        void onCancelled();

        void onConfirmed(List<String> values);
    }

    /**
     * Options and images go in through putStringArrayList, hence ArrayList parameters. The keys
     * written here must match the ones read in onViewCreated.
     */
    public static ChooseDialogFragment newInstance(String label,
                                                   boolean radio,
                                                   ArrayList<String> options,
                                                   ArrayList<String> images,
                                                   LinkedHashSet<Integer> selected) {
        ChooseDialogFragment fragment = new ChooseDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("radio", radio);
        args.putString("title", label);
        args.putStringArrayList("box", options);
        args.putStringArrayList("images", images);
        args.putSerializable("selectItems", selected);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_questionnaire_choose_default, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getDialog() is non-null only while the fragment is shown as a dialog, so this fragment
        // must be shown, not embedded.
        super.getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog_questionnaire_bg);

        options = getArguments().getStringArrayList("box");
        images = getArguments().getStringArrayList("images");
        boolean radio = getArguments().getBoolean("radio");
        // Unchecked cast; it holds because newInstance stores a LinkedHashSet<Integer> under this
        // key.
        selected = (LinkedHashSet<Integer>) getArguments().getSerializable("selectItems");

        adapter = new CheckOptionAdapter();
        adapter.setData(radio, options, images);

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()) {
            @Override
            public void onMeasure(RecyclerView.Recycler recycler,
                                  RecyclerView.State state,
                                  int widthSpec,
                                  int heightSpec) {
                super.onMeasure(recycler, state, widthSpec, heightSpec);
            }
        });
        binding.recyclerView.setAdapter(adapter);
        // The adapter gets its data and checked set before updateHeight reads its content height.
        adapter.setChecked(selected);
        updateHeight();

        binding.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, confirm does nothing and the dialog stays open.
                if (listener != null) {
                    List<String> outValue = new ArrayList<>();
                    Set<Integer> checkSet = adapter.getCheckedSet();
                    // Walking options in order returns values in option order, not click order.
                    // Options [a, b, c] with checked {2, 0} yield [a, c]. Checked indices at or
                    // beyond options.size() are ignored.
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
        // onCancel fires on back press or an outside touch, not on the dismiss() after confirm, so
        // a listener gets one callback or the other.
        if (listener != null) {
            listener.onCancelled();
        }
        super.onCancel(dialog);
    }

    private void updateHeight() {
        // Value in dp, converted to pixels below. Content of 520 is capped to 400 before
        // conversion; content of 150 stays 150.
        final int MAX_HEIGHT = 400;
        int height = adapter.getContentHeight();
        // the list is never taller than MAX_HEIGHT
        if (height > MAX_HEIGHT) {
            height = MAX_HEIGHT;
        }
        ViewGroup.LayoutParams params = binding.recyclerView.getLayoutParams();
        params.height = DensityUtil.dpToPxInt(this.getContext(), height);
        binding.recyclerView.setLayoutParams(params);
    }

    /**
     * Returns this so a caller can chain it after newInstance.
     */
    public ChooseDialogFragment setListener(ChooseListener listener) {
        this.listener = listener;
        return this;
    }
}
