/*
 * Shows a Message2 through the row's binding and passes it to the inherited listener, if present,
 * when the row is tapped.
 */
package com.sellarel.subscribe.viewholder;

import android.view.View;

import com.sellarel.subscribe.databinding.ReplyItemBindingAlt2;
import com.sellarel.subscribe.model.Message2;

public class ServiceHeaderViewHolder extends DataBindingViewHolder<Message2, ReplyItemBindingAlt2> {

    public ServiceHeaderViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(final Message2 item) {
        // Null returns early, leaving the earlier values and click listener on the row.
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
