/*
 * Reserves and paints a thin divider under each row of a RecyclerView except the last.
 * getItemOffsets opens a gap of height pixels below a row, and onDraw fills that gap with the grey
 * paint across the list's padded width, so both methods must skip the same rows.
 */
package com.sellarel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A one-pixel light grey line between the rows of a vertical list (none after the last row). */
public class SimpleItemDecoration extends RecyclerView.ItemDecoration {

    private static final int COLOR = 0xFFE5E5E5;

    private final Paint paint = new Paint();
    private final int height;

    public SimpleItemDecoration(Context context) {
        paint.setColor(COLOR);
        // Half a density-independent pixel, rounded and never below 1: density 3 gives round(1.5)
        // = 2 px, density 1 gives round(0.5) = 1 px.
        height = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density * 0.5f));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int last = state.getItemCount() - 1;
        // A view with no adapter position (-1) gets no gap, and neither does the last item.
        outRect.set(0, 0, 0, position >= 0 && position < last ? height : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int last = state.getItemCount() - 1;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) >= last) {
                continue;
            }
            // The line starts below the child's bottom margin, which is where the gap from
            // getItemOffsets begins.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            c.drawRect(left, top, right, top + height, paint);
        }
    }
}
