/*
 * Set up through the constructor, setItems and setListener, then shown with show, which builds a
 * new AlertDialog on each call. Every tap on an item writes checkedItem, and that value persists
 * into later shows. The listener hears only an index that lies inside items.
 */
package com.sellarel.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A single-choice list in a dialog with a confirm and a cancel button; confirm tells the
 * {@link ChoiceDialogListener} the checked item.
 */
public class ChoiceDialog {

    private final Context context;
    private final int themeResId;
    private final int iconResId;
    private final String title;
    private final String positive;
    private final String negative;
    /**
     * Starts as an empty array, so show works even if setItems was never called.
     */
    private String[] items = new String[0];
    /**
     * Passed to setSingleChoiceItems, where -1 means no item is checked. The default of 0 checks
     * the first item.
     */
    private int checkedItem;
    private ChoiceDialogListener listener;

    /** themeResId and iconResId 0: the default theme and no icon. */
    public ChoiceDialog(Context context, int themeResId, int iconResId, String title, String positive, String negative) {
        this.context = context;
        this.themeResId = themeResId;
        this.iconResId = iconResId;
        this.title = title;
        this.positive = positive;
        this.negative = negative;
    }

    public void setItems(String[] items, int checkedItem) {
        this.items = items == null ? new String[0] : items;
        this.checkedItem = checkedItem;
    }

    public void setListener(ChoiceDialogListener listener) {
        this.listener = listener;
    }

    public AlertDialog show() {
        AlertDialog.Builder builder = themeResId != 0 ? new AlertDialog.Builder(context, themeResId)
                : new AlertDialog.Builder(context);
        if (iconResId != 0) {
            builder.setIcon(iconResId);
        }
        builder.setTitle(title);
        builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stored in the field, so reopening the dialog shows the last tap even if that
                // time ended with cancel.
                checkedItem = which;
            }
        });
        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Example: three items set with checkedItem -1 and confirmed without a tap gives
                // no callback. An index left over from a longer array is dropped the same way.
                if (listener != null && checkedItem >= 0 && checkedItem < items.length) {
                    listener.onChoiceSelected(checkedItem);
                }
            }
        });
        // A null listener means the negative button only closes the dialog.
        builder.setNegativeButton(negative, null);
        return builder.show();
    }

    public interface ChoiceDialogListener {
        void onChoiceSelected(int position);
    }
}
