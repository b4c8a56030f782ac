/*
 * init takes the right drawable given in XML, or else builds a grey 16 dp circle, as the clear
 * mark. updateClearMark puts it in the right slot only while the field has focus and text, and
 * runs on every text change and focus change. An ACTION_UP inside the mark's area empties the
 * field. The setCompoundDrawables override adopts any new right drawable as the mark.
 * TextChangeListener receives every watcher call plus onClear.
 */
package com.sellarel.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText with a clear mark at its right end while it has focus and text; a tap on the mark
 * empties it and tells the {@link TextChangeListener} through onClear.
 */
public class CleanableEditText extends EditText {

    private Drawable clearDrawable;
    private TextChangeListener textChangeListener;

    public CleanableEditText(Context context) {
        super(context);
        init();
    }

    public CleanableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CleanableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Compound drawables come in the order left, top, right, bottom, so index 2 is the right
        // one.
        Drawable right = getCompoundDrawables()[2];
        if (right == null) {
            GradientDrawable mark = new GradientDrawable();
            mark.setShape(GradientDrawable.OVAL);
            mark.setColor(Color.LTGRAY);
            // 16 dp converted to pixels, e.g. a density of 2.0 gives 32 px.
            int size = Math.round(16 * getResources().getDisplayMetrics().density);
            mark.setSize(size, size);
            right = mark;
        }
        // setCompoundDrawables draws with the drawable's own bounds. Without this, the mark would
        // have zero size.
        right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
        clearDrawable = right;
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (textChangeListener != null) {
                    textChangeListener.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The mark is updated before forwarding, so the listener already sees the current
                // state.
                updateClearMark();
                if (textChangeListener != null) {
                    textChangeListener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (textChangeListener != null) {
                    textChangeListener.afterTextChanged(s);
                }
            }
        });
        // Sets the starting state, normally hidden because the field has no focus yet.
        updateClearMark();
    }

    public void setTextChangeListener(TextChangeListener listener) {
        this.textChangeListener = listener;
    }

    private void updateClearMark() {
        // Guards calls that arrive before init has set the mark, such as focus changes during
        // superclass construction.
        if (clearDrawable == null) {
            return;
        }
        Drawable[] d = getCompoundDrawables();
        boolean show = hasFocus() && length() > 0;
        Drawable wanted = show ? clearDrawable : null;
        // Compares references to skip needless updates on each keystroke. It calls the super
        // version directly, so showing or hiding does not go through the override's bookkeeping.
        if (d[2] != wanted) {
            super.setCompoundDrawables(d[0], d[1], wanted, d[3]);
        }
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // A null right drawable is ignored, so the mark stays remembered. A new non-null one
        // replaces the mark and keeps the caller's bounds.
        if (right != null) {
            clearDrawable = right;
        }
        super.setCompoundDrawables(left, top, right, bottom);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearMark();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable right = getCompoundDrawables()[2];
        // Hit test on the right edge: with width 600, right padding 20 and a mark 32 wide, any x
        // above 548 counts as a tap on the mark.
        if (right != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() > getWidth() - getPaddingRight() - right.getBounds().width()) {
            // setText triggers the watcher, which hides the mark and notifies the listener before
            // onClear is called.
            setText("");
            if (textChangeListener != null) {
                textChangeListener.onClear();
            }
            // The event is consumed, so the tap does not also move the cursor.
            return true;
        }
        return super.onTouchEvent(event);
    }

    /** The text watcher of the field, told also when the clear mark empties it. */
    public interface TextChangeListener extends TextWatcher {
        void onClear();
    }
}
