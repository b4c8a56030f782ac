/*
 * Shows a list of TagItem objects as rounded TextViews that wrap into rows. The tags list and the
 * child views are kept in step by index: addTag appends to both, clearTags empties both and
 * prepareTags rebuilds the views from the list. Each view's click handler holds its item and
 * index, asks the TagListener, and redraws the view from the item's fields when the answer is
 * true; it then tells the plain click listener. onMeasure and onLayout place the children by the
 * same wrapping rule, so a change to one must be made in the other.
 */
package com.sellarel.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Tags laid out in rows that wrap, each a rounded label. A tap on an editable tag goes to the
 * {@link TagListener}; when it answers true the tag is redrawn (selected tags are highlighted).
 */
public class TagView extends ViewGroup {

    private static final int SELECTED_TEXT_COLOR = 0xFFFFFFFF;
    private static final int SELECTED_BACKGROUND_COLOR = 0xFF1AB394;

    /**
     * Owned by this view and read by subclasses; getAllTags hands out a copy of the list but the
     * same TagItem objects.
     */
    protected final List<TagItem> tags = new ArrayList<>();
    private TagListener tagListener;
    private View.OnClickListener onTagClickListener;
    private boolean selectable = true;
    /**
     * Set through setClickable and checked inside each tag's click handler, so the handlers stay
     * attached.
     */
    private boolean tagsClickable = true;
    private final int spacing;
    private final int tagPaddingH;
    private final int tagPaddingV;

    public TagView(Context context) {
        this(context, null);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Gap between tags in a row and between rows: 6 dp, for example 12 px at density 2.
        spacing = Math.round(6 * density);
        tagPaddingH = Math.round(10 * density);
        tagPaddingV = Math.round(4 * density);
    }

    public void setTagListener(TagListener listener) {
        this.tagListener = listener;
    }

    /** A plain click listener told of a tap on any tag (after the TagListener). */
    public void setOnTagClickListener(View.OnClickListener listener) {
        this.onTagClickListener = listener;
    }

    /** false: taps on the tags do nothing. */
    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        tagsClickable = clickable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setTags(TagItem[] items) {
        // A null array clears all tags, as the list overload does.
        setTags(items == null ? null : Arrays.asList(items));
    }

    public void setTags(List<TagItem> items) {
        clearTags();
        if (items != null) {
            for (TagItem item : items) {
                addTag(item);
            }
        }
    }

    public void addTags(TagItem[] items) {
        if (items != null) {
            for (TagItem item : items) {
                addTag(item);
            }
        }
    }

    /** Adds one tag for each non-blank text; editable tells whether taps may select them. */
    public void addTags(String[] texts, boolean editable) {
        if (texts == null) {
            return;
        }
        for (String text : texts) {
            // Null or blank texts are skipped; each kept text is trimmed and gets id 0.
            if (text != null && text.trim().length() > 0) {
                TagItem item = new TagItem(0, text.trim());
                item.editable = editable;
                addTag(item);
            }
        }
    }

    public void addTag(TagItem item) {
        if (item == null) {
            return;
        }
        tags.add(item);
        // The position given to the click handler is the item's index in tags when it is added.
        addView(createTagView(item, tags.size() - 1));
    }

    public void clearTags() {
        tags.clear();
        removeAllViews();
    }

    /** Lays the current tags out again (after their texts or colours changed). */
    public void prepareTags() {
        // Views are rebuilt rather than updated, so each gets fresh colours from applyState and a
        // position that matches the current list.
        removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            addView(createTagView(tags.get(i), i));
        }
    }

    public List<TagItem> getAllTags() {
        // A copy: adding to or removing from it leaves the view unchanged.
        return new ArrayList<>(tags);
    }

    public List<TagItem> getSelectedTags() {
        List<TagItem> result = new ArrayList<>();
        for (TagItem item : tags) {
            if (item.selected) {
                result.add(item);
            }
        }
        return result;
    }

    private TextView createTagView(final TagItem item, final int position) {
        final TextView view = new TextView(getContext());
        view.setText(item.text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        view.setPadding(tagPaddingH, tagPaddingV, tagPaddingH, tagPaddingV);
        view.setSingleLine(true);
        applyState(view, item);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With setClickable(false) or a disabled TagView the tap does nothing, and the
                // plain listener is not told either.
                if (!tagsClickable || !isEnabled()) {
                    return;
                }
                // The view never changes item.selected itself; applyState redraws from the item's
                // current fields, so a visible change needs the listener to alter the item (for
                // example with toggle) and return true. Non-editable tags and setSelectable(false)
                // skip the TagListener but still reach the plain click listener.
                if (selectable && item.editable && tagListener != null && tagListener.onTagClick(item, position)) {
                    applyState(view, item);
                }
                if (onTagClickListener != null) {
                    onTagClickListener.onClick(TagView.this);
                }
            }
        });
        return view;
    }

    private void applyState(TextView view, TagItem item) {
        GradientDrawable background = new GradientDrawable();
        // A new drawable with a 12 dp corner radius is made on each call, so tags never share a
        // background.
        background.setCornerRadius(getResources().getDisplayMetrics().density * 12);
        // The highlight needs both selected and editable, so a read-only tag keeps its own colours
        // even when marked selected.
        background.setColor(item.selected && item.editable ? SELECTED_BACKGROUND_COLOR : item.backgroundColor);
        view.setBackground(background);
        view.setTextColor(item.selected && item.editable ? SELECTED_TEXT_COLOR : item.textColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Under an UNSPECIFIED width nothing wraps, since every x + w stays below
        // Integer.MAX_VALUE.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, lineHeight = 0, height = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Children may be no wider than the content width; a negative width (padding larger
            // than the spec) is treated as 0.
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(maxWidth, 0), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w = child.getMeasuredWidth();
            // The x > 0 test keeps a tag that is wider than the row on the current row when it
            // comes first, instead of leaving an empty row. With maxWidth 300, spacing 12 and
            // three tags 120 wide: the first ends at x 132, the second fits (252 ≤ 300) and moves
            // x to 264, and the third would reach 384, so it starts a new row.
            if (x > 0 && x + w > maxWidth) {
                height += lineHeight + spacing;
                x = 0;
                lineHeight = 0;
            }
            x += w + spacing;
            // x carries a trailing spacing after each tag, which is taken off for the row's real
            // width.
            widest = Math.max(widest, x - spacing);
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        height += lineHeight;
        // resolveSize lets an EXACTLY or AT_MOST spec override or cap the wrapped content size.
        int width = resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Same wrap test as onMeasure, shifted by the left padding, so rows break at the same
            // tags as measured.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
