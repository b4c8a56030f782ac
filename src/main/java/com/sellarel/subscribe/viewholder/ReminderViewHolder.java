/*
 * Puts a ServiceInfo into the row's binding and passes it to the inherited listener, if set, on a
 * tap.
 */
package com.sellarel.subscribe.viewholder;

import android.view.View;

import com.sellarel.subscribe.databinding.UserItemBinding;
import com.sellarel.subscribe.model.ServiceInfo;

public class ReminderViewHolder extends DataBindingViewHolder<ServiceInfo, UserItemBinding> {

    public ReminderViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(final ServiceInfo item) {
        // There is no null check, so a null item goes to the binding and, on a tap, to the
        // listener.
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
