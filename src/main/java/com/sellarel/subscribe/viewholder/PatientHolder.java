/*
 * Shows a patient compliment message: the content goes to the data binding and the like image is
 * loaded into the icon view.
 */
package com.sellarel.subscribe.viewholder;

import android.view.View;

import com.sellarel.subscribe.R;
import com.sellarel.subscribe.model.MessageContent;
import com.sellarel.subscribe.databinding.RilIconItemBinding;

public class PatientHolder extends DataBindingViewHolder<MessageContent, RilIconItemBinding> {


    public PatientHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(MessageContent model) {
        getBinding().setModel(model);
        // The compliment drawable is shown while loading and stays if the URL fails; model must
        // not be null, since it is read here without a check.
        com.sellarel.ImageLoader.with(itemView.getContext()).load(model.getLikeUrl())
                .placeholder(R.drawable.patient_complement)
                .error(R.drawable.patient_complement)
                .into(getBinding().icon);
    }
}
