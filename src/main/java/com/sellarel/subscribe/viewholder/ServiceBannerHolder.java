/*
 * Binds a Message2 into a SubscribeReplyBinding through setItem and passes taps on the whole row
 * to the inherited listener.
 */
package com.sellarel.subscribe.viewholder;

import android.view.View;

import com.sellarel.subscribe.databinding.SubscribeReplyBinding;
import com.sellarel.subscribe.model.Message2;

/**
 * 服务ViewHolder
 */

public class ServiceBannerHolder extends DataBindingViewHolder<Message2, SubscribeReplyBinding> {
    public ServiceBannerHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(final Message2 message) {
        // For a null message, the previous binding and click listener stay in place.
        if (message == null) {
            return;
        }
        getBinding().setItem(message);
        getBinding().getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so a listener set after binding is
                // still called.
                if (listener != null) {
                    listener.onItemClick(message);
                }
            }
        });
    }

}
