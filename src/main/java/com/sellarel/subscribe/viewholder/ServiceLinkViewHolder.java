/*
 * Puts a Message2 into the row's binding and passes it to the inherited listener, if set, when the
 * row is tapped.
 */
package com.sellarel.subscribe.viewholder;

import android.view.View;

import com.sellarel.subscribe.databinding.SubscribeItemAltBinding;
import com.sellarel.subscribe.model.Message2;

public class ServiceLinkViewHolder extends DataBindingViewHolder<Message2, SubscribeItemAltBinding> {

    public ServiceLinkViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(final Message2 item) {
        // On null nothing is set, so the row keeps its previous values and its previous click
        // listener.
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
