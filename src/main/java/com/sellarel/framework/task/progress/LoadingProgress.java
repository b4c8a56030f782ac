/*
 * Builds a dialog holding only an indeterminate ProgressBar centred in a FrameLayout. The dialog
 * comes back unshown, so the caller calls show and later dismiss.
 */
package com.sellarel.framework.task.progress;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A plain turning wheel shown while something loads.
 */
public final class LoadingProgress {

    private LoadingProgress() {
    }

    public static Dialog create(Context context) {
        Dialog dialog = new Dialog(context);
        FrameLayout frame = new FrameLayout(context);
        ProgressBar wheel = new ProgressBar(context);
        frame.addView(wheel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        dialog.setContentView(frame);
        // The back key cannot close it; only a dismiss from code does.
        dialog.setCancelable(false);
        return dialog;
    }
}
