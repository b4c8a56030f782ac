/*
 * Puts a Message2 into a plain row with no click handling; a null message is skipped, and the row
 * keeps its previous values.
 */
package com.sellarel.subscribe.viewholder;

import android.view.View;

import com.sellarel.subscribe.databinding.ServicePlainBinding;
import com.sellarel.subscribe.model.Message2;

public class ServicePlainViewHolder extends DataBindingViewHolder<Message2, ServicePlainBinding> {

    public ServicePlainViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(final Message2 msg) {
        if (msg == null) {
            return;
        }

        getBinding().setItem(msg);
    }

}
