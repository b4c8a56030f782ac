package com.sellarel.widget.viewpager;

/** A pager adapter whose tabs show a drawable instead of a title. */
public interface IndicatorProvider {

    int getIndicatorDrawableId(int position);
}
