/*
 * Generic base that binds the item view to its generated ViewDataBinding of type V in the
 * constructor, so subclasses reach their views through getBinding() when they bind.
 */
package com.sellarel.subscribe.viewholder;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;

import com.sellarel.ImageLoader;
import com.sellarel.widget.MessageViewHolder;

public abstract class DataBindingViewHolder<T, V extends ViewDataBinding>
        extends MessageViewHolder<T> {

    private V binding;

    public DataBindingViewHolder(View itemView) {
        super(itemView);
        binding = DataBindingUtil.bind(itemView);
    }

    public V getBinding() {
        return binding;
    }

    /**
     * Any exception thrown while loading src into imageView is caught and printed, so a failed
     * load does not reach the caller.
     */
    public static void loadImage(ImageView imageView, String src) {
        try {
            ImageLoader.displayImage(src, imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
