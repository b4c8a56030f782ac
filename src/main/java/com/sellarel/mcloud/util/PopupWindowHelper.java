/*
 * Shows a full-width popup, inflated from a layout, at the bottom-left of a parent view as soon as
 * the helper is constructed, and dims the activity window to 70% opacity until the popup is
 * dismissed. The content view and popup are exposed for further setup. setOnChildClickListener
 * wires a child so that a click on it runs the listener and then closes the popup.
 */
package com.sellarel.mcloud.util;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class PopupWindowHelper {


    View contentView;

    PopupWindow popupWindow;

    public PopupWindowHelper(Activity ac, View parent, int layoutId) {
        // Construction shows the popup at once; there is no separate step to display it.
        show(ac, parent, layoutId);
    }

    public void show(final Activity ac, View parent, int layoutId) {
        contentView = View.inflate(parent.getContext(), layoutId, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The background drawable, together with focusable and outside-touchable, lets a touch
        // outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(parent, Gravity.LEFT | Gravity.BOTTOM, 0, 0);

        // Alpha is lowered after showing and restored in onDismiss, so every way of dismissing,
        // including dismiss() and outside touches, returns the activity to full opacity.
        final WindowManager.LayoutParams params = ac.getWindow().getAttributes();
        params.alpha = 0.7f;
        ac.getWindow().setAttributes(params);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = ac.getWindow().getAttributes();
                params.alpha = 1f;
                ac.getWindow().setAttributes(params);
            }
        });
    }

    public View getContentView() {
        return contentView;
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void setOnChildClickListener(int childID, final View.OnClickListener listener) {
        contentView.findViewById(childID).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null listener still closes the popup.
                if (listener != null)
                    listener.onClick(view);
                popupWindow.dismiss();
            }
        });
    }
}
