/*
 * Puts a Message2 into this row's binding; a tap on the row hands the message to the inherited
 * listener when one is set.
 */
package com.sellarel.subscribe.viewholder;

import android.view.View;

import com.sellarel.subscribe.databinding.ReplyItemBinding3;
import com.sellarel.subscribe.model.Message2;

public class ServiceBannerViewHolder extends DataBindingViewHolder<Message2, ReplyItemBinding3> {

    public ServiceBannerViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(final Message2 item) {
        // Null returns early with nothing set, so the previous bind's values and click listener
        // stay in place.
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
