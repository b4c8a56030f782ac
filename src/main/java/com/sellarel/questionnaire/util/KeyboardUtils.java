/*
 * Static helpers that show or hide the soft keyboard through one InputMethodManager shared by all
 * rows. initManager replaces that manager on each call, and both helpers fetch one from the view's
 * context when none is set yet.
 */
package com.sellarel.questionnaire.util;

import android.content.Context;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {

    private static InputMethodManager inputMethodManager;

    public static void initManager(Context context) {
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void showKeyboard(EditText editText, View itemView) {
        if (inputMethodManager == null) {
            initManager(editText.getContext());
        }
        inputMethodManager.showSoftInput(editText, 0);
        // Force the keyboard open if the input method did not become active
        ViewParent parent = itemView.getParent();
        // The retry runs only while the row is attached to a parent: the list is laid out again
        // and the row takes focus before the second request.
        if (!inputMethodManager.isActive() && parent != null) {
            parent.requestLayout();
            itemView.requestFocus();
            inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        }
    }

    public static void hideKeyboard(View itemView) {
        if (inputMethodManager == null) {
            initManager(itemView.getContext());
        }
        inputMethodManager.hideSoftInputFromWindow(itemView.getWindowToken(), 0);
    }
}
