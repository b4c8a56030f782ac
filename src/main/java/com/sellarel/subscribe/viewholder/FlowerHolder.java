/*
 * Shows a gift message: the content goes to the data binding and the gift image is fetched with
 * Picasso into the icon view.
 */
package com.sellarel.subscribe.viewholder;

import android.view.View;

import com.sellarel.subscribe.R;
import com.sellarel.subscribe.model.MessageContent;
import com.sellarel.subscribe.databinding.MdrfiBinding;
import com.squareup.picasso.Picasso;

public class FlowerHolder extends DataBindingViewHolder<MessageContent, MdrfiBinding> {


    public FlowerHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(MessageContent model) {
        getBinding().setItem(model);
        // The default flower drawable is shown while the image loads and stays if the URL fails to
        // load; model must not be null, since it is read without a check.
        Picasso.with(itemView.getContext())
                .load(model.getGiftUrl())
                .placeholder(R.drawable.service_ic_flower_def)
                .error(R.drawable.service_ic_flower_def)
                .into(getBinding().iconImage);
    }
}
