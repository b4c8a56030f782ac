package com.sellarel.subscribe.binding;

import android.text.TextUtils;
import android.widget.ImageView;

import com.sellarel.ImageLoader;

/**
 * Binding adapter of the subscribe rows: shows the picture at an address in an ImageView (none
 * for an empty address).
 */
public class ImageBinding {

    public static void loadImage(ImageView view, String url) {
        if (TextUtils.isEmpty(url)) {
            view.setImageDrawable(null);
            return;
        }
        ImageLoader.displayImage(url, view);
    }
}
