/*
 * Serves one list of items through a single layout, ignoring the view type, and hands each row's
 * binding and item to convert.
 */
package com.sellarel.widget.recyclerview;

import android.databinding.ViewDataBinding;

import com.sellarel.widget.recyclerview.holder.DataBindingViewHolder;

import java.util.ArrayList;
import java.util.List;

/** A {@link DataBindingAdapter} over a list of items, all in one row layout. */
public abstract class ListBindingAdapter<T, B extends ViewDataBinding> extends DataBindingAdapter<B> {

    private final int layoutId;
    private List<T> items = new ArrayList<>();

    public ListBindingAdapter(int layoutId) {
        this.layoutId = layoutId;
    }

    /** Fills one row with its item. */
    public abstract void convert(DataBindingViewHolder<B> holder, B binding, T item);

    public void setItems(List<T> items) {
        // A null list is turned into an empty one. Any other list is kept as given, not copied, so
        // the caller must call setItems again after changing it.
        this.items = items == null ? new ArrayList<T>() : items;
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public int getLayoutId(int viewType) {
        return layoutId;
    }

    @Override
    public int getItemCount() {
        List<T> list = getItems();
        // The null check also covers a subclass that overrides getItems to return null.
        return list == null ? 0 : list.size();
    }

    @Override
    public void bindViewHolder(DataBindingViewHolder<B> holder, int position) {
        // Position must be below the list size; rows are read through getItems, so an override of
        // it changes what is bound.
        convert(holder, holder.getBinding(), getItems().get(position));
    }
}
