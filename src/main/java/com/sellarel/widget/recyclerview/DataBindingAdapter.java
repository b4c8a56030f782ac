/*
 * Inflates each row through data binding and wires the tap handling once, when the holder is
 * created. Subclasses supply the layout and the binding step, and onBindViewHolder hands each
 * holder back to them. Click listeners are kept in a shared list that every row's handlers read at
 * tap time, so listeners added later also hear taps on rows that already exist.
 */
package com.sellarel.widget.recyclerview;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.widget.recyclerview.holder.BaseViewHolder;
import com.sellarel.widget.recyclerview.holder.DataBindingViewHolder;
import com.sellarel.widget.recyclerview.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter whose rows are data-bound layouts: {@link #getLayoutId(int)} names the
 * layout of a view type, {@link #bindViewHolder} fills a row. Taps on the views named by
 * {@link #getClickIds()} (or on the whole row when it names none) go to the listeners added with
 * {@link #addClickListeners}.
 */
public abstract class DataBindingAdapter<B extends ViewDataBinding> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds no nulls and no duplicates, because addClickListeners checks both with contains, which
     * uses equals.
     */
    private final List<OnItemClickListener> clickListeners = new ArrayList<>();

    public abstract int getLayoutId(int viewType);

    public abstract void bindViewHolder(DataBindingViewHolder<B> holder, int position);

    /** Ids of the views inside a row whose taps are reported; none: the row itself. */
    public int[] getClickIds() {
        return new int[0];
    }

    public void addClickListeners(OnItemClickListener listener) {
        if (listener != null && !clickListeners.contains(listener)) {
            clickListeners.add(listener);
        }
    }

    /**
     * The cast is unchecked, so a wrong binding type fails with a ClassCastException only where
     * the result is used as that type.
     */
    @SuppressWarnings("unchecked")
    public static <V extends ViewDataBinding> V castBinding(ViewDataBinding binding) {
        return (V) binding;
    }

    public DataBindingViewHolder<B> newViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with attachToParent false; the RecyclerView adds the row itself. The
        // layout must be a data binding layout.
        B binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), getLayoutId(viewType), parent, false);
        return new DataBindingViewHolder<>(binding);
    }

    /**
     * Overrides must still return a DataBindingViewHolder, since onBindViewHolder casts every
     * holder to one.
     */
    public BaseViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final BaseViewHolder holder = buildViewHolder(parent, viewType);
        int[] ids = getClickIds();
        // If getClickIds returns null or an empty array, the whole row takes the tap. Ids not
        // found in the row are skipped without error.
        if (ids == null || ids.length == 0) {
            attachClick(holder.itemView, holder);
        } else {
            for (int id : ids) {
                View view = holder.itemView.findViewById(id);
                if (view != null) {
                    attachClick(view, holder);
                }
            }
        }
        return holder;
    }

    private void attachClick(View view, final RecyclerView.ViewHolder holder) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // A holder with no adapter position, for example one whose item was just removed,
                // drops the tap.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // The loop runs over a copy, so a listener can add listeners during the callback
                // without breaking the iteration. Each listener gets the tapped view, which tells
                // it which click id fired.
                for (OnItemClickListener listener : new ArrayList<>(clickListeners)) {
                    listener.onItemClick(v, holder, position);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((DataBindingViewHolder<B>) holder, position);
    }
}
