/*
 * Shows a Message2 through the row's binding and reports row taps with that message to the
 * inherited listener when one is set.
 */
package com.sellarel.subscribe.viewholder;

import android.view.View;

import com.sellarel.subscribe.databinding.ReplyAvatarItemBinding;
import com.sellarel.subscribe.model.Message2;

public class ServiceBadgeViewHolder extends DataBindingViewHolder<Message2, ReplyAvatarItemBinding> {

    public ServiceBadgeViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(final Message2 item) {
        if (item == null) {
            return;
        }

        getBinding().setItem(item);
        // Replaced on every bind, so a recycled row reports the message it shows now, not an
        // earlier one.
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
