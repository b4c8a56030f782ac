/*
 * Puts a ConsultService into the row's data binding and passes it to the inherited listener, if
 * one is set, when the row is tapped.
 */
package com.sellarel.subscribe.viewholder;

import android.view.View;

import com.sellarel.subscribe.databinding.ServiceItemBinding;
import com.sellarel.subscribe.model.ConsultService;

public class BookingViewHolder extends DataBindingViewHolder<ConsultService, ServiceItemBinding> {

    public BookingViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(final ConsultService item) {
        // A null item leaves the previous bind's values in place, but the click listener below is
        // still replaced and would report null.
        if (item != null) {
            getBinding().setItem(item);
        }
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
