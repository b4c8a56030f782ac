/*
 * Shows toasts from a string or a string resource id, short by default. A null context or empty
 * text shows nothing.
 */
package com.sellarel.framework.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short messages at the bottom of the screen.
 */
public final class ToastUtil {

    private ToastUtil() {
    }

    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int textId) {
        show(context, textId, Toast.LENGTH_SHORT);
    }

    /**
     * The context is checked before getString is called on it.
     */
    public static void show(Context context, int textId, int duration) {
        if (context == null) {
            return;
        }
        show(context, context.getString(textId), duration);
    }

    public static void show(Context context, CharSequence text, int duration) {
        // Null or empty text, after resolving a resource id, shows nothing.
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // The application context is used, so the toast does not keep the calling screen alive.
        Toast.makeText(context.getApplicationContext(), text, duration).show();
    }
}
