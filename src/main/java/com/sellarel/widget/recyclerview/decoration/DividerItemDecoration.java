/*
 * Reserves room after every item and paints the divider into it. The reserved size, taken once
 * from the drawable, is used both as the item offset and as the drawn thickness, so the two always
 * match. Any orientation value other than VERTICAL is treated as horizontal.
 */
package com.sellarel.widget.recyclerview.decoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider after each item of a linear list: a line under each row (VERTICAL) or beside each
 * column (HORIZONTAL). The divider is the theme's list divider unless a colour or drawable is given.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final int orientation;
    private Drawable divider;
    private int size;

    public DividerItemDecoration(Context context, int orientation) {
        this.orientation = orientation;
        // Reads the theme's android:listDivider and recycles the TypedArray. If the theme has
        // none, a solid colour drawable is used instead.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        Drawable d = a.getDrawable(0);
        a.recycle();
        setDivider(d != null ? d : new ColorDrawable(0xFFE5E5E5));
    }

    public DividerItemDecoration(Context context, int orientation, int color) {
        this.orientation = orientation;
        setDivider(new ColorDrawable(color));
    }

    public void setDivider(Drawable drawable) {
        if (drawable == null) {
            return;
        }
        divider = drawable;
        int intrinsic = orientation == VERTICAL ? drawable.getIntrinsicHeight() : drawable.getIntrinsicWidth();
        // Thickness is the drawable's own height for rows, or its width for columns. A
        // ColorDrawable has no intrinsic size (it reports -1), so it gets 1 px.
        size = intrinsic > 0 ? intrinsic : 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == VERTICAL) {
            // Space goes below or beside each item, including the last one.
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == VERTICAL) {
                // The line starts just past the child's bottom margin and follows its
                // translationY, so it moves with animating rows. A child with bottom 200, margin 8
                // and size 1 gets a line from 208 to 209, spanning the parent's width inside its
                // padding.
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size);
            } else {
                // The same for columns: the line starts right of the child's right margin and
                // spans the parent's height inside its padding.
                int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
                divider.setBounds(left, parent.getPaddingTop(), left + size, parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
    }
}
