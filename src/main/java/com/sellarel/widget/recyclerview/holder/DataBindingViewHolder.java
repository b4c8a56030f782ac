package com.sellarel.widget.recyclerview.holder;

import android.databinding.ViewDataBinding;

/** A row holder that keeps the data binding of its row. */
public class DataBindingViewHolder<B extends ViewDataBinding> extends BaseViewHolder {

    private final B binding;

    public DataBindingViewHolder(B binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    public B getBinding() {
        return binding;
    }
}
