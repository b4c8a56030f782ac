/*
 * Puts an adapter-and-listener interface on the base wheel. setViewAdapter copies the adapter's
 * texts into the base wheel's item list. The selection callback set in the constructor feeds
 * changeTo, which remembers the last index and tells each change listener only when the index
 * differs.
 */
package com.sellarel.widget.wheelview;

import android.content.Context;
import android.util.AttributeSet;

import com.sellarel.widget.wheelview.adapter.StringArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The wheel of {@link com.sellarel.widget.WheelView} filled from an adapter, with a current item
 * and change listeners told the old and new item.
 */
public class WheelView extends com.sellarel.widget.WheelView {

    private final List<OnWheelChangedListener> changedListeners = new ArrayList<>();
    private int current;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOffset(2);
        setOnWheelViewListener(new OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // The callback's own arguments are ignored, and the index is read back from the
                // wheel.
                changeTo(getSelectedIndex());
            }
        });
    }

    public void setViewAdapter(StringArrayWheelAdapter adapter) {
        List<String> items = new ArrayList<>();
        // A null adapter gives an empty list, which clears the wheel.
        for (int i = 0; adapter != null && i < adapter.getItemsCount(); i++) {
            items.add(adapter.getItemText(i));
        }
        setItems(items);
    }

    public void addChangedListener(OnWheelChangedListener listener) {
        changedListeners.add(listener);
    }

    public void setCurrentItem(int index) {
        setSelection(index);
    }

    public int getCurrentItem() {
        return getSelectedIndex();
    }

    /**
     * current starts at 0, so a first selection of index 0 tells no listener, while a first
     * selection of 3 reports 0 to 3.
     */
    private void changeTo(int index) {
        int old = current;
        current = index;
        if (old != index) {
            for (OnWheelChangedListener listener : changedListeners) {
                listener.onChanged(this, old, index);
            }
        }
    }
}
