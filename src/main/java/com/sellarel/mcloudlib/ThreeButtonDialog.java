/*
 * AlertDialog builder that sends all three standard buttons through one listener to a
 * ButtonCallback. configure sets the title and labels the positive, negative and neutral buttons.
 * Each press calls the matching callback method, and with a null callback a press just closes the
 * dialog.
 */
package com.sellarel.mcloudlib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ThreeButtonDialog extends AlertDialog.Builder {
    public interface ButtonCallback {

        public void onPositive();

        public void onNegative();

        public void onNeutral();
    }

    /**
     * Dispatches on the which constant the platform passes for the pressed button; any other value
     * falls through and does nothing.
     */
    private DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            if (callback != null) {
                switch (which) {
                    case DialogInterface.BUTTON_NEUTRAL:
                        callback.onNeutral();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        callback.onNegative();
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        callback.onPositive();
                        break;

                    default:
                        break;
                }
            }
        }
    };
    private ButtonCallback callback;

    protected ThreeButtonDialog(final Context context, final ButtonCallback callback) {
        super(context);
        this.callback = callback;
    }

    /**
     * lineOut labels the positive button, lineIn the negative and lineSetting the neutral. Call
     * this before create or show.
     */
    public void configure(final String title, final String lineOut, final String lineIn, final String lineSetting) {
        setTitle(title);
        setPositiveButton(lineOut, buttonListener);
        setNegativeButton(lineIn, buttonListener);
        setNeutralButton(lineSetting, buttonListener);
    }

}
