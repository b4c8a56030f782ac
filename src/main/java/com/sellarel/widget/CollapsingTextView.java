/*
 * Folds the text to three lines ending in an ellipsis, and each click toggles between folded and
 * full. The state lives only in the expanded field. The one-argument constructor delegates to the
 * two-argument one, so both start folded.
 */
package com.sellarel.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/** A long text shown in three lines; a tap shows all of it, another tap folds it again. */
public class CollapsingTextView extends TextView {

    private static final int COLLAPSED_LINES = 3;

    private boolean expanded;

    public CollapsingTextView(Context context) {
        this(context, null);
    }

    public CollapsingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Applied in the constructor, so the view starts folded even when XML set maxLines.
        // Setting the click listener also makes the view clickable.
        applyState();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                applyState();
            }
        });
    }

    private void applyState() {
        // Integer.MAX_VALUE lifts the line limit entirely.
        setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
        setEllipsize(expanded ? null : TextUtils.TruncateAt.END);
    }
}
