/*
 * Puts a ConsultSettings into the row's binding. A tap posts a StateEvent carrying the item on
 * EventBus's default bus instead of calling a listener, so any subscriber registered there gets
 * it.
 */
package com.sellarel.subscribe.viewholder;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.sellarel.ImageLoader;
import com.sellarel.subscribe.databinding.ServiceItemBinding2;
import com.sellarel.subscribe.event.StateEvent;
import com.sellarel.subscribe.model.ConsultSettings;

import org.greenrobot.eventbus.EventBus;

public class ServiceEventViewHolder extends DataBindingViewHolder<ConsultSettings, ServiceItemBinding2> {

    public ServiceEventViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(final ConsultSettings item) {
        // A null item returns before binding, so the row keeps the click handler from its previous
        // bind and would post that older item.
        if (item == null) {
            return;
        }

        getBinding().setItem(item);
        getBinding().getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new StateEvent(item));
            }
        });
    }

    /**
     * Loads imageUrl into imageView through Glide, using the view's context.
     */
    public static void showPicture(ImageView imageView, String imageUrl) {
        // The request is tied to the image view's context, and the result goes into a
        // DrawableImageViewTarget wrapping the view.
        ImageLoader.with(imageView.getContext())
                .load(imageUrl)
                .into(new DrawableImageViewTarget(imageView));
    }

}
