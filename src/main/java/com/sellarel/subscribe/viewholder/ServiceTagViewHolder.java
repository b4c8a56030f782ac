/*
 * Shows a Message2 in a tagged reply row, passes it to the inherited listener, if set, on a tap,
 * and offers setTagBackground for styling a tag.
 */
package com.sellarel.subscribe.viewholder;

import android.view.View;
import android.widget.TextView;

import com.sellarel.subscribe.databinding.ReplyItemBindingAlt;
import com.sellarel.subscribe.model.Message2;

public class ServiceTagViewHolder extends DataBindingViewHolder<Message2, ReplyItemBindingAlt> {

    public ServiceTagViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(final Message2 item) {
        // Null returns early, keeping the row's previous values and click listener.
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

    /**
     * bgType is used as a drawable resource id; 0 removes the background.
     */
    public static void setTagBackground(TextView textView, int bgType) {
        textView.setBackgroundResource(bgType);
    }

}
