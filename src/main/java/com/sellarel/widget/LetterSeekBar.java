/*
 * Vertical A-to-Z index strip. The alphabet is built once in init, and draw splits the height into
 * 26 equal cells and centres one letter in each. onTouchEvent maps the finger's y position back to
 * a cell, reports that letter to the registered listener, and calls onRelease when the finger
 * lifts. onTouchEvent reads cellHeight, which draw sets, so the mapping uses the size from the
 * latest draw.
 */
package com.sellarel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class LetterSeekBar extends View {

    private Paint paint;

    private int cellHeight;

    private String[] letters = new String[26];

    private OnLetterChangedListener listener;

    public LetterSeekBar(Context context) {
        super(context);
        init();
    }

    public LetterSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        for (int i = 0; i < letters.length; i++) {
            // 65 + i yields the ASCII capitals, with A at index 0 through Z at index 25.
            letters[i] = "" + (char) (65 + i);
        }
        paint = new Paint();
        paint.setColor(getResources().getColor(android.R.color.black));
        paint.setTextSize(26);
        paint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        cellHeight = viewHeight / letters.length;
        for (int i = 0; i < letters.length; i++) {
            // Shifting right by one halves the free width, which centres the glyph. Each baseline
            // sits at the bottom edge of its cell.
            int xPos = (viewWidth - measureText(letters[i])) >> 1;
            canvas.drawText(letters[i], xPos, cellHeight * (i + 1), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y;
        int index;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setBackgroundColor(0x55ffffff);
                y = (int) event.getY();
                // Example: a height of 520 gives cellHeight 20, so y = 105 selects index 5, which
                // is F. Touches above the first cell or below the last are clamped to A or Z.
                index = y / cellHeight;
                if (index >= letters.length)
                    index = letters.length - 1;
                if (index <= 0)
                    index = 0;
                String letter = letters[index];
                if (listener != null) {
                    listener.onLetterSelected(letter);
                }
                break;
            case MotionEvent.ACTION_UP:
                setBackgroundColor(0x00ffffff);
                if (listener != null)
                    listener.onRelease();
                break;
        }
        // Returning true claims the gesture, so later move and up events keep arriving here.
        return true;
    }

    public void setOnLetterChangedListener(OnLetterChangedListener listener) {
        this.listener = listener;
    }

    public int measureText(String text) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.width();
    }

    public interface OnLetterChangedListener {
        public void onRelease();

        public void onLetterSelected(String letter);
    }
}
