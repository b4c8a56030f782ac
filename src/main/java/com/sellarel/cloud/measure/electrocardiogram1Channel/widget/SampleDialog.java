/*
 * Shows a caller-supplied view in a dialog. newInstance stores style, theme and gravity in the
 * arguments, onCreate reads them back and applies setStyle, and onActivityCreated makes the window
 * fill the screen with a translucent grey background. setContent must be called before the view is
 * created, since onCreateView returns that field as it stands. Cancel and dismiss events reach the
 * optional listeners before the base class handles them.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel.widget;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

@TargetApi(11)
public class SampleDialog extends DialogFragment {

    private int style, gravity, theme;

    private View content;
    private DialogInterface.OnCancelListener cancelListener;
    private DialogInterface.OnDismissListener dismissListener;

    public SampleDialog() {
        super();
        cancelListener = null;
        dismissListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // If setContent was never called, this returns null and the dialog has no content view.
        return content;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Dialog dlg = getDialog();
        Window wnd = dlg.getWindow();
        WindowManager.LayoutParams params = wnd.getAttributes();
        // The gravity is written into the window's own attribute object, so the window picks it up
        // along with the setLayout call that follows.
        params.gravity = gravity;
        // -1 is MATCH_PARENT, so the window fills the screen in both directions.
        wnd.setLayout(-1, -1);
        // The leading 88 is the alpha byte, so the grey is about half transparent.
        wnd.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#88838B8B")));
        super.onActivityCreated(savedInstanceState);
    }

    public void setContent(View view) {
        this.content = view;
    }

    public static SampleDialog newInstance(int style, int theme, int gravity) {
        SampleDialog f = new SampleDialog();

        Bundle args = new Bundle();
        args.putInt("style", style);
        args.putInt("theme", theme);
        args.putInt("gravity", gravity);

        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments exist only when the fragment was built with newInstance, and the
        // no-argument constructor alone leaves them unset.
        style = getArguments().getInt("style");
        theme = getArguments().getInt("theme");
        gravity = getArguments().getInt("gravity");

        setStyle(style, theme);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The listener runs first, before the fragment's own cancel handling.
        if (cancelListener != null)
            cancelListener.onCancel(dialog);
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dismissListener != null)
            dismissListener.onDismiss(dialog);
        super.onDismiss(dialog);
    }

}
