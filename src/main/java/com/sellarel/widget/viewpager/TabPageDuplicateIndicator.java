/*
 * Replaces the one-line tab of TabPageIndicator with a vertical pair of centred texts when the
 * adapter is a TabItemProvider: a 16 sp count over a 12 sp name. Selection colouring still reaches
 * both lines, because the base class recolours each TextView inside a LinearLayout tab.
 */
package com.sellarel.widget.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tabs of two lines, a count above a name, taken from a {@link TabItemProvider} adapter (other
 * adapters give their page titles).
 */
public class TabPageDuplicateIndicator extends TabPageIndicator {

    public TabPageDuplicateIndicator(Context context) {
        super(context);
    }

    public TabPageDuplicateIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createTab(PagerAdapter adapter, int position) {
        // Adapters that are not a TabItemProvider get the base class's title or drawable tab.
        if (!(adapter instanceof TabItemProvider)) {
            return super.createTab(adapter, position);
        }
        TabItem item = ((TabItemProvider) adapter).getPageIndicator(position);
        LinearLayout tab = new LinearLayout(getContext());
        tab.setOrientation(LinearLayout.VERTICAL);
        tab.setGravity(Gravity.CENTER);
        TextView count = new TextView(getContext());
        count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        count.setGravity(Gravity.CENTER);
        // A null TabItem gives a tab with both lines blank rather than a crash.
        count.setText(item == null ? "" : item.count);
        TextView name = new TextView(getContext());
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        name.setGravity(Gravity.CENTER);
        name.setText(item == null ? "" : item.name);
        // The count is added first, so it sits on top in the vertical layout.
        tab.addView(count);
        tab.addView(name);
        return tab;
    }

    /** One tab: a count and a name. */
    public static class TabItem {
        public final String count;
        public final String name;

        public TabItem(String count, String name) {
            this.count = count;
            this.name = name;
        }
    }
}
