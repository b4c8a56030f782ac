/*
 * Shows a Message2 in a notice row and hands the same message to the inherited listener when the
 * row is tapped and a listener exists.
 */
package com.sellarel.subscribe.viewholder;

import android.view.View;

import com.sellarel.subscribe.databinding.ServiceNoticeBinding;
import com.sellarel.subscribe.model.Message2;

public class ServiceNoticeViewHolder extends DataBindingViewHolder<Message2, ServiceNoticeBinding> {

    public ServiceNoticeViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(final Message2 item) {
        if (item == null) {
            return;
        }

        getBinding().setItem(item);
        // Re-created on each bind so the click carries the message shown now.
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
