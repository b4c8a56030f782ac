/*
 * Draws a vertical list of strings as a wheel and picks one of them. scrollOffsetY is the single
 * scroll state: row i is drawn at centerY + i * itemHeight - scrollOffsetY, so an offset of k *
 * itemHeight puts row k on the center band. Touch moves change it directly. A release starts an
 * OverScroller run to a row boundary, computeScroll feeds the scroller's positions back into
 * scrollOffsetY, and settle fixes selectedIndex and notifies the listener once the run ends.
 * setSelection jumps without animation and also notifies.
 */
package com.sellarel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text items: offset rows above and below the selected row are shown, the selected row
 * sits in the middle between two lines. Dragging or flinging turns it; it always comes to rest on
 * one item, and the {@link OnWheelViewListener} is told the item (its position counted with the
 * offset, as the wheel's rows are).
 */
public class WheelView extends View {

    private static final int COLOR_SELECTED = 0xFF333333;
    private static final int COLOR_NORMAL = 0xFFAAAAAA;
    private static final int COLOR_LINE = 0xFF1AB394;

    private final List<String> items = new ArrayList<>();
    /**
     * Rows shown above and below the center; it sets the view's height and is added to the index
     * reported to the listener.
     */
    private int offset = 1;
    private int selectedIndex;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final int itemHeight;
    /**
     * Pixels scrolled from item 0 at the center; clamp keeps it between 0 and (size - 1) *
     * itemHeight while dragging.
     */
    private int scrollOffsetY;
    /**
     * Y of the previous touch event; each move scrolls by the difference from it.
     */
    private float lastY;
    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private OnWheelViewListener listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        itemHeight = Math.round(40 * density);
        textPaint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(COLOR_LINE);
        linePaint.setStrokeWidth(Math.max(1, density));
        scroller = new OverScroller(context);
    }

    /** The number of rows shown above (and below) the selected one. */
    public void setOffset(int offset) {
        this.offset = Math.max(0, offset);
        requestLayout();
    }

    public int getOffset() {
        return offset;
    }

    public void setItems(List<String> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        // Keeps the old selection when it still exists, otherwise moves to the last item (or 0 for
        // an empty list); the listener is not told.
        selectedIndex = Math.min(selectedIndex, Math.max(items.size() - 1, 0));
        scrollOffsetY = selectedIndex * itemHeight;
        requestLayout();
        invalidate();
    }

    public List<String> getItems() {
        // The live list, not a copy.
        return items;
    }

    /** Turns the wheel to the item at this index of the list. */
    public void setSelection(int position) {
        if (items.isEmpty()) {
            return;
        }
        selectedIndex = Math.max(0, Math.min(position, items.size() - 1));
        // Stops a running fling so computeScroll cannot overwrite the jump or call settle
        // afterwards.
        scroller.forceFinished(true);
        scrollOffsetY = selectedIndex * itemHeight;
        invalidate();
        notifySelected();
    }

    /** The index in the list of the selected item. */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    public String getSelectedItem() {
        return items.isEmpty() ? null : items.get(selectedIndex);
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    private void notifySelected() {
        if (listener != null && !items.isEmpty()) {
            // The reported position is the list index plus offset: with offset 1, the first item
            // is reported as 1.
            listener.onSelected(selectedIndex + offset, items.get(selectedIndex));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Exactly 2 * offset + 1 rows: offset 1 at density 2 gives 3 * 80 = 240 px, plus padding.
        int height = itemHeight * (offset * 2 + 1) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int centerY = getHeight() / 2;
        float centerX = getWidth() / 2f;
        // Half of ascent plus descent is negative, so subtracting it lowers the baseline and
        // centers the glyphs vertically on y.
        float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;
        for (int i = 0; i < items.size(); i++) {
            int y = centerY + i * itemHeight - scrollOffsetY;
            // Rows lying more than one row height outside the view are not drawn.
            if (y < -itemHeight || y > getHeight() + itemHeight) {
                continue;
            }
            // Only the row within half a row of the center gets the dark color, so the colors
            // switch while dragging, before the selection changes.
            boolean selected = Math.abs(y - centerY) < itemHeight / 2;
            textPaint.setColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
            canvas.drawText(items.get(i), centerX, y - textOffset, textPaint);
        }
        float top = centerY - itemHeight / 2f;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                // Keeps parent scroll views from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up (y decreasing) scrolls toward later items.
                scrollOffsetY = clamp(scrollOffsetY + Math.round(lastY - event.getY()));
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                // Negated so it has the sign of scrollOffsetY's change: an upward fling gives a
                // positive value in pixels per second.
                int velocity = Math.round(-velocityTracker.getYVelocity());
                // The tracker is recycled and dropped here; the next touch obtains a new one.
                velocityTracker.recycle();
                velocityTracker = null;
                // The fling adds a quarter second of travel, then the target snaps to the nearest
                // row and is kept in range. Example: offset 400, an upward fling of 1200 px/s and
                // itemHeight 80 give 400 + 300 = 700, which rounds to row 9 at 720.
                int target = clamp(snap(scrollOffsetY + velocity / 4));
                scroller.startScroll(0, scrollOffsetY, 0, target - scrollOffsetY, 250);
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollOffsetY = scroller.getCurrY();
            invalidate();
            if (scroller.isFinished()) {
                // The selection is updated only once the 250 ms run has ended.
                settle();
            }
        }
    }

    private void settle() {
        // Rounds to the nearest row, for example 700 / 80 = 8.75 gives index 9; the offset is then
        // set to exactly that row.
        int index = Math.round(scrollOffsetY / (float) itemHeight);
        index = Math.max(0, Math.min(index, items.size() - 1));
        scrollOffsetY = index * itemHeight;
        // The listener hears only of an actual change of row.
        if (index != selectedIndex) {
            selectedIndex = index;
            notifySelected();
        }
    }

    private int snap(int y) {
        return Math.round(y / (float) itemHeight) * itemHeight;
    }

    private int clamp(int y) {
        return Math.max(0, Math.min(y, (items.size() - 1) * itemHeight));
    }

    /** Told of the item the wheel comes to rest on. */
    public static class OnWheelViewListener {
        public void onSelected(int selectedIndex, String item) {
        }
    }
}
