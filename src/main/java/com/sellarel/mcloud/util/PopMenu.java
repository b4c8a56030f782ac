/*
 * Builds a single-choice drop-down of strings under an anchor view. Call create, then setItems and
 * setOnPopItemClickListener in any order, then show. Each show builds a fresh ListView and
 * PopupWindow from the state set so far. A tap dismisses the window first and then reports the
 * tapped position.
 */
package com.sellarel.mcloud.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * A drop-down list of choices shown under a view, the current one checked; a tap closes it and
 * tells the listener the position chosen.
 */
public class PopMenu {

    private final Context context;
    private String[] items = new String[0];
    /**
     * -1 means nothing is checked; show ignores any value outside 0..items.length-1.
     */
    private int selected = -1;
    private OnPopItemClickListener listener;

    public interface OnPopItemClickListener {
        void onItemClick(int position);
    }

    private PopMenu(Context context) {
        this.context = context;
    }

    public static PopMenu create(Context context) {
        return new PopMenu(context);
    }

    public PopMenu setItems(String[] items, int selected) {
        this.items = items;
        this.selected = selected;
        return this;
    }

    public PopMenu setOnPopItemClickListener(OnPopItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public PopupWindow show(View anchor, int xoff, int yoff) {
        ListView list = new ListView(context);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, items));
        if (selected >= 0 && selected < items.length) {
            list.setItemChecked(selected, true);
        }
        // The last argument makes the window focusable while it is shown. Together with the
        // background and setOutsideTouchable, this lets a touch outside the list dismiss it.
        final PopupWindow window = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        window.setOutsideTouchable(true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissing before the callback means a listener that opens another menu finds
                // this one already closed.
                window.dismiss();
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
        window.showAsDropDown(anchor, xoff, yoff);
        return window;
    }
}
