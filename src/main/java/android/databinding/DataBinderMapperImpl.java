package android.databinding;

import android.view.View;

/**
 * The app's layout to binding mapping, as the data-binding compiler generates it: one entry for
 * each bound layout, keyed by the layout id and by the root tag "layout/<name>_0".
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
