/*
 * Puts a Message2 into the row's binding and reports row taps with that message to the inherited
 * listener, if one is set.
 */
package com.sellarel.subscribe.viewholder;

import android.databinding.DataBindingUtil;
import android.view.View;

import com.sellarel.subscribe.databinding.SubscribeDetailItemBinding;
import com.sellarel.subscribe.model.Message2;

public class ServiceFooterViewHolder extends DataBindingViewHolder<Message2, SubscribeDetailItemBinding> {

    private SubscribeDetailItemBinding binding;

    public ServiceFooterViewHolder(View itemView) {
        super(itemView);
        // A second binding reference taken with DataBindingUtil.bind on the same itemView; bind
        // sets the item through this field but the click listener through getBinding().
        binding = DataBindingUtil.bind(itemView);
    }

    @Override
    public void bind(final Message2 item) {
        // No null check, so a null message is bound and then reported on a tap.
        binding.setItem(item);
        getBinding().getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
    }

}
