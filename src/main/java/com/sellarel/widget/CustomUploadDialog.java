/*
 * Shows upload progress as a title from a string resource, a horizontal bar on a 0 to 100 scale
 * and a free text line, stacked vertically. Instances come only from create, and callers then set
 * the title and feed updateProgress.
 */
package com.sellarel.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** The progress of an upload: a title, a bar and a text (e.g. "2/5"); back cancels it. */
public class CustomUploadDialog extends Dialog {

    private final TextView titleView;
    private final ProgressBar progressBar;
    private final TextView progressView;

    private CustomUploadDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = Math.round(20 * context.getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);
        titleView = new TextView(context);
        titleView.setTextSize(16);
        // The horizontal bar style attribute gives a flat bar instead of the default spinner.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressView = new TextView(context);
        content.addView(titleView);
        content.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        content.addView(progressView);
        setContentView(content);
        // Taps outside do not close it, but a Dialog stays cancelable by default, so the back key
        // still does.
        setCanceledOnTouchOutside(false);
    }

    public static CustomUploadDialog create(Context context) {
        return new CustomUploadDialog(context);
    }

    public void setDialogTitle(int resId) {
        titleView.setText(resId);
    }

    /** percent from 0 to 100. */
    public void updateProgress(int percent, String text) {
        // ProgressBar clamps values outside 0 to its max of 100.
        progressBar.setProgress(percent);
        progressView.setText(text);
    }
}
