/*
 * Puts a Message2 into a summary row's binding and hands that message to the inherited listener
 * when the row is tapped and one is set.
 */
package com.sellarel.subscribe.viewholder;

import android.view.View;

import com.sellarel.subscribe.databinding.SubscribeItemBinding;
import com.sellarel.subscribe.model.Message2;

public class ServiceSummaryViewHolder extends DataBindingViewHolder<Message2, SubscribeItemBinding> {

    public ServiceSummaryViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(final Message2 item) {
        if (item == null) {
            return;
        }

        getBinding().setItem(item);
        // Replaced on every bind, so a recycled row reports the message it now shows.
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
