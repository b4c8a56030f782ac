/*
 * Binds a Message2 into a CommentItemBinding through setModel and sends taps on the row root to
 * the inherited item listener.
 */
package com.sellarel.subscribe.viewholder;

import android.view.View;

import com.sellarel.subscribe.databinding.CommentItemBinding;
import com.sellarel.subscribe.model.Message2;

/**
 * 服务点评
 */

public class ServiceCardHolder extends DataBindingViewHolder<Message2, CommentItemBinding> {
    public ServiceCardHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(final Message2 message) {
        // A null message changes nothing, so the earlier binding and click listener remain.
        if (message == null) {
            return;
        }
        getBinding().setModel(message);
        getBinding().getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked on each click, so an unset listener simply ignores taps.
                if (listener != null) {
                    listener.onItemClick(message);
                }
            }
        });
    }
}
