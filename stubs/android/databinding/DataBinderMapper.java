// Stand-in for the data binding runtime (com.android.databinding:library, not served): android.databinding.DataBinderMapper.
// The app's own mapping (android.databinding.DataBinderMapperImpl, what the data-binding compiler
// generates) extends it.
package android.databinding;

import android.view.View;

public abstract class DataBinderMapper {

    /** A new binding of the layout's class over the inflated root, or null if the layout is not bound. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId) {
        return view.length == 1 ? getDataBinder(bindingComponent, view[0], layoutId) : null;
    }

    /** The layout id for a root tag "layout/<name>_0", or 0. */
    public abstract int getLayoutId(String tag);

    public abstract String convertBrIdToString(int id);
}
