package com.sellarel.widget.viewpager;

/** A pager adapter whose tabs show a count above a name ({@link TabPageDuplicateIndicator}). */
public interface TabItemProvider {

    TabPageDuplicateIndicator.TabItem getPageIndicator(int position);
}
