/*
 * Puts a Message2 into a compact reply row and reports taps on the row with that message to the
 * inherited listener, if one is set.
 */
package com.sellarel.subscribe.viewholder;

import android.view.View;

import com.sellarel.subscribe.databinding.SubscribeReplyCompactBinding;
import com.sellarel.subscribe.model.Message2;

public class ServiceOptionViewHolder extends DataBindingViewHolder<Message2, SubscribeReplyCompactBinding> {

    public ServiceOptionViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(final Message2 item) {
        // Null returns before any binding work, so the previous bind's values and click listener
        // remain.
        if (item == null) {
            return;
        }

        getBinding().setItem(item);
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
