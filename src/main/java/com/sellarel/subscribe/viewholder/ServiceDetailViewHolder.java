/*
 * Shows a Message2 through data binding and hands it to the inherited listener when the row is
 * tapped and a listener exists.
 */
package com.sellarel.subscribe.viewholder;

import android.view.View;

import com.sellarel.subscribe.databinding.ReplyItemBinding;
import com.sellarel.subscribe.model.Message2;

public class ServiceDetailViewHolder extends DataBindingViewHolder<Message2, ReplyItemBinding> {

    public ServiceDetailViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(final Message2 item) {
        if (item == null) {
            return;
        }

        getBinding().setItem(item);
        // Set anew on each bind, so the closure always captures the message now bound to this row.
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
