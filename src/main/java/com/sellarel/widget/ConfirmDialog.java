package com.sellarel.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * A dialog with a title, a message and one (type 0) or two (type 1) buttons. The positive button
 * calls {@link ConfirmDialogListener#onConfirm()}, the negative one {@link ConfirmDialogListener#onCancel()};
 * the listener dismisses the dialog itself when it wants to.
 */
public class ConfirmDialog {

    /** One button: only the positive one is shown. */
    public static final int TYPE_SINGLE = 0;
    /** Two buttons: positive and negative. */
    public static final int TYPE_DOUBLE = 1;

    private final Context context;
    private final int type;
    private final ConfirmDialogListener listener;
    private final String title;
    private final String message;
    private final String positive;
    private final String negative;

    public ConfirmDialog(Context context, int type, ConfirmDialogListener listener, String title, String message,
                         String positive, String negative) {
        this.context = context;
        this.type = type;
        this.listener = listener;
        this.title = title;
        this.message = message;
        this.positive = positive;
        this.negative = negative;
    }

    public Dialog create() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        builder.setPositiveButton(TextUtils.isEmpty(positive) ? context.getString(android.R.string.ok) : positive,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                });
        if (type != TYPE_SINGLE && negative != null) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });
        }
        AlertDialog dialog = builder.create();
        // A measuring screen must answer the dialog: back and outside taps don't close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public Dialog build() {
        return create();
    }

    public interface ConfirmDialogListener {
        void onConfirm();

        void onCancel();
    }
}
