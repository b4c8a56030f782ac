/*
 * Shows a task's progress as a modal, untitled dialog with an endlessly turning image above a
 * message, behind the ProgressHandler calls show and dismiss. The dialog is built on the first
 * show and then kept, so later calls reuse the same window.
 */
package com.sellarel.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.framework.task.ProgressHandler;

/**
 * The progress of a task: a small dialog with a turning image above a message, shown from
 * {@link #show()} until {@link #dismiss()}.
 */
public class CustomDialogProgressWithImage implements ProgressHandler {

    private final Context context;
    private final CharSequence message;
    private final Drawable image;
    /**
     * Null until the first show with a context, and kept after dismiss so it can be shown again.
     */
    private Dialog dialog;

    public CustomDialogProgressWithImage(Context context, CharSequence message, Drawable image) {
        this.context = context;
        this.message = message;
        this.image = image;
    }

    @Override
    public void show() {
        // Without a context nothing can be built, and a repeat call while visible has nothing to
        // do, so both return early.
        if (context == null || (dialog != null && dialog.isShowing())) {
            return;
        }
        if (dialog == null) {
            dialog = createDialog();
        }
        dialog.show();
    }

    private Dialog createDialog() {
        Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside taps leave it up, so only dismiss closes it.
        d.setCancelable(false);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        // Twenty dp in pixels, e.g. 40 at density 2; the text gets half of it as its top gap.
        int pad = Math.round(20 * context.getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);
        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(image);
        // The pivot is half the view's own size on each axis, so the image spins in place, one
        // turn a second at constant speed, repeated without end.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(rotate);
        content.addView(imageView);
        TextView text = new TextView(context);
        text.setText(message);
        text.setPadding(0, pad / 2, 0, 0);
        content.addView(text);
        d.setContentView(content);
        if (d.getWindow() != null) {
            d.getWindow().setBackgroundDrawable(new ColorDrawable(0xEEFFFFFF));
        }
        return d;
    }

    @Override
    public void setProgress(Integer progress) {
    }

    @Override
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
