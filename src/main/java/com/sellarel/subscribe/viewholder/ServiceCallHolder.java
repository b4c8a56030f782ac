/*
 * Shows an ask-doctor button that posts a ServicePlaceholder event on the default EventBus; the
 * button does not depend on the message, so bind does nothing.
 */
package com.sellarel.subscribe.viewholder;

import android.view.View;

import com.sellarel.subscribe.ServicePlaceholder;
import com.sellarel.subscribe.model.Message2;
import com.sellarel.subscribe.databinding.AskDoctorBinding;

import org.greenrobot.eventbus.EventBus;

public class ServiceCallHolder extends DataBindingViewHolder<Message2, AskDoctorBinding> {

    public ServiceCallHolder(View itemView) {
        super(itemView);
        // Wired once in the constructor because the event carries no message data; the subscriber
        // decides what to open.
        getBinding().askDoctorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new ServicePlaceholder());
            }
        });
    }

    @Override
    public void bind(Message2 message) {

    }
}
