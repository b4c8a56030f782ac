/*
 * Shows a ServicePrice with its unit text struck through and reports row taps to the inherited
 * listener. showImage loads an image into a view.
 */
package com.sellarel.subscribe.viewholder;

import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;

import com.sellarel.ImageLoader;
import com.sellarel.subscribe.databinding.DiscountItemBinding;
import com.sellarel.subscribe.model.ServicePrice;

public class ServiceImageViewHolder extends DataBindingViewHolder<ServicePrice, DiscountItemBinding> {

    public ServiceImageViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(final ServicePrice item) {
        // A null item keeps the previous values, but the click listener is still replaced and
        // would report null.
        if (item != null) {
            getBinding().setItem(item);
        }
        // A new listener on every bind, so taps on a recycled row report the current item.
        getBinding().getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
        // This runs on every bind, null items included; strike-through is added to the paint's
        // existing flags.
        getBinding().unitText.getPaint().setFlags(getBinding().unitText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /**
     * Exceptions from loading are caught and printed, so a failed load does not reach the caller.
     */
    public static void showImage(ImageView imageView, String src) {
        try {
            ImageLoader.displayImage(src, imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
