// Stand-in for the data binding adapters (com.android.databinding:adapters, not served):
// android.databinding.adapters.ViewBindingAdapter, the members the binding classes call.
package android.databinding.adapters;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewBindingAdapter {

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
