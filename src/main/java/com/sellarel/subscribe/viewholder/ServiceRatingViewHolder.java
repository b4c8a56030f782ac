/*
 * Shows a Message2 in a rating row and passes the same message to the inherited listener, if set,
 * when the row is tapped.
 */
package com.sellarel.subscribe.viewholder;

import android.view.View;

import com.sellarel.subscribe.databinding.ServiceRatingBinding;
import com.sellarel.subscribe.model.Message2;

public class ServiceRatingViewHolder extends DataBindingViewHolder<Message2, ServiceRatingBinding> {

    public ServiceRatingViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(final Message2 item) {
        // A null message leaves the row as it was, including its old click listener.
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
