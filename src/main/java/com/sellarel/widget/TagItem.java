package com.sellarel.widget;

/**
 * One tag of a {@link TagView}: its text, whether it is selected and whether a tap may change it.
 */
public class TagItem {

    public static final int DEFAULT_TEXT_COLOR = 0xFF666666;
    public static final int DEFAULT_BACKGROUND_COLOR = 0xFFF0F0F0;

    public int id;
    public String text;
    public boolean selected;
    /** false: the tag only shows its text; taps don't change it. */
    public boolean editable = true;
    public int textColor = DEFAULT_TEXT_COLOR;
    public int backgroundColor = DEFAULT_BACKGROUND_COLOR;

    public TagItem(int id, String text) {
        this.id = id;
        this.text = text;
    }

    public TagItem(String text, boolean selected, int textColor, int backgroundColor) {
        this.text = text;
        this.selected = selected;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
    }

    /** Flips the selection of an editable tag. */
    public void toggle() {
        if (editable) {
            selected = !selected;
        }
    }

    @Override
    public String toString() {
        return text;
    }
}
