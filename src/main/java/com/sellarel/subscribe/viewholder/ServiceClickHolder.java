/*
 * Shows a replayable ECG entry; tapping it posts an IndexEvent that carries the record id of the
 * content's ECG data.
 */
package com.sellarel.subscribe.viewholder;

import android.view.View;

import com.sellarel.subscribe.model.MessageContent;
import com.sellarel.subscribe.databinding.EcgReplayBinding;
import com.sellarel.subscribe.event.IndexEvent;

import org.greenrobot.eventbus.EventBus;

public class ServiceClickHolder extends DataBindingViewHolder<MessageContent, EcgReplayBinding> {

    public ServiceClickHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(final MessageContent content) {
        // Set on each bind so the record id comes from the content bound now; the ECG data is read
        // when the tap happens, not at bind time.
        getBinding().replayContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new IndexEvent(content.getEcgData().getRecordId()));
            }
        });
        getBinding().setItem(content);
    }
}
