package com.sellarel.widget;

/** Told of a tap on a tag of a {@link TagView}; true when the tap was handled (the tag is redrawn). */
public interface TagListener {

    boolean onTagClick(TagItem item, int position);
}
