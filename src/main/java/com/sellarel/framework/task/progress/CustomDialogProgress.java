/*
 * Shows a loading dialog built from a custom style and layout, with an optional message, and keeps
 * it on screen for at least half a second. show builds the dialog once and records its start time.
 * dismiss measures the elapsed time and waits out the rest before closing. Progress values are
 * ignored.
 */
package com.sellarel.framework.task.progress;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.sellarel.framework.task.ProgressHandler;
import com.sellarel.widget.R;

public class CustomDialogProgress implements ProgressHandler {

    private Context context = null;
    private CustomProgressDialog dialog = null;
    private CharSequence message = "";

    private long startTime;// 开始时间
    private long endTime;// 结束时间

    /**
     * dismiss never clears the dialog field, so this stays true from the first show onward.
     */
    public boolean isShowing() {
        return dialog != null;
    }

    public CustomDialogProgress(Context context) {
        this.context = context;
    }

    public CustomDialogProgress(Context context, CharSequence message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public void show() {

        // A dialog is built only when none exists yet, so later calls to show on the same instance
        // do nothing.
        if (dialog == null && context != null) {
            dialog = new CustomProgressDialog(context).createDialog();
            // This works here because createDialog has already set the content view that
            // setMessage searches.
            dialog.setMessage(message);
            startTime = System.currentTimeMillis();
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            endTime = System.currentTimeMillis();
            long durTime = endTime - startTime;
            // 显示时间不足500毫秒时，让dialog多显示一会儿
            if (durTime < 500L) {
                try {
                    Thread.sleep(500L - durTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    }

    @Override
    public void setProgress(Integer progress) {

    }

    public static class CustomProgressDialog extends Dialog {

        private Context context = null;

        public CustomProgressDialog(Context context, int themeResId) {
            super(context, themeResId);
            this.context = context;
        }

        public CustomProgressDialog(Context context) {
            this(context, 0);
        }

        /**
         * Returns a separate dialog with the custom style and the loading layout, centred on
         * screen. The instance this is called on, built with theme 0, only supplies the context.
         */
        public CustomProgressDialog createDialog() {
            CustomProgressDialog customProgressDialog = new CustomProgressDialog(
                    context, R.style.CustomProgressDialog);
            customProgressDialog
                    .setContentView(R.layout.progress_dialog_loading);
            customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

            return customProgressDialog;
        }

        /**
         * 设置消息
         *
         * @param message 要显示的消息
         */
        public void setMessage(CharSequence message) {
            if (context == null) {
                return;
            }

            // Finds the message view in the loaded layout; if the layout has no such view, the
            // message is skipped without error.
            TextView tv_msg = (TextView) this
                    .findViewById(R.id.progress_tv_message);
            if (tv_msg != null) {
                tv_msg.setText(message);
            }
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
        }
    }

}
