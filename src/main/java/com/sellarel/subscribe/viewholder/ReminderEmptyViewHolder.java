/*
 * Row for an empty ServiceInfo list: bind ignores its item, sets nothing on the binding and
 * attaches no click listener.
 */
package com.sellarel.subscribe.viewholder;

import android.view.View;

import com.sellarel.subscribe.databinding.EmptyStateBinding;
import com.sellarel.subscribe.model.ServiceInfo;

public class ReminderEmptyViewHolder extends DataBindingViewHolder<ServiceInfo, EmptyStateBinding> {

    public ReminderEmptyViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(ServiceInfo item) {
    }

}
