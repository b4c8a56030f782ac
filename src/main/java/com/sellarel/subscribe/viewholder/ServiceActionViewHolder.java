/*
 * Puts a Message2 into the row's binding and passes the same message to the inherited listener, if
 * set, when the row is tapped.
 */
package com.sellarel.subscribe.viewholder;

import android.view.View;

import com.sellarel.subscribe.databinding.SubscribeItemBinding2;
import com.sellarel.subscribe.model.Message2;

public class ServiceActionViewHolder extends DataBindingViewHolder<Message2, SubscribeItemBinding2> {

    public ServiceActionViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(final Message2 item) {
        // A null message returns before anything is set, so the row keeps the values and click
        // listener from its previous bind.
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
