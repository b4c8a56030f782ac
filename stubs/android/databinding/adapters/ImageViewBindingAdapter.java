// Stand-in for the data binding adapters (com.android.databinding:adapters, not served):
// android.databinding.adapters.ImageViewBindingAdapter, the members the binding classes call.
package android.databinding.adapters;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageViewBindingAdapter {

    public static void setImageDrawable(ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
    }
}
