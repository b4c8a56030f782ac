package com.sellarel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A row of read-only tags on one line (history lists): tags that don't fit are not shown. */
public class SingleLineTag extends TagView {

    public SingleLineTag(Context context) {
        super(context);
    }

    public SingleLineTag(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the space-separated words of a note as tags. */
    public void setTags(String text) {
        clearTags();
        if (text != null) {
            addTags(text.trim().split("\\s+"), false);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int maxRight = getMeasuredWidth() - getPaddingRight();
        int tallest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            tallest = Math.max(tallest, getChildAt(i).getMeasuredHeight());
        }
        setMeasuredDimension(getMeasuredWidth(),
                resolveSize(tallest + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            x += child.getMeasuredWidth();
            child.setVisibility(x <= maxRight ? VISIBLE : GONE);
        }
    }
}
