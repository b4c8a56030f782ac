/*
 * Puts a Message2 into the contact row's binding and passes it to the inherited listener, if set,
 * on a tap.
 */
package com.sellarel.subscribe.viewholder;

import android.view.View;

import com.sellarel.subscribe.databinding.ServiceContactBinding;
import com.sellarel.subscribe.model.Message2;

public class ServiceContactViewHolder extends DataBindingViewHolder<Message2, ServiceContactBinding> {

    public ServiceContactViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(final Message2 msg) {
        // A null message skips both the binding and the click listener, so whatever the row held
        // before remains.
        if (msg == null) {
            return;
        }

        getBinding().setItem(msg);
        getBinding().getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(msg);
                }
            }
        });
    }

}
