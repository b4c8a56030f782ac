/*
 * Builds a full-screen dialog, anchored to the bottom, that shows the fixed settings-explanation
 * layout under an action bar titled "设置说明". The constructor builds the entire dialog, and show()
 * only displays it. The back button dismisses the dialog through an inline listener. The window
 * setup matches EcgHeartOddDes1ChannelDialog.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sellarel.mcloud.rafy.R;

public class Explanationset1ChannelDialog
{

    private Context context;
    private Dialog dialog;

    public Explanationset1ChannelDialog (Context context)
    {
        this.context = context;
        initWindow ();
    }

    private View createView ()
    {

        // ScrollView.inflate is the static View.inflate. The null root drops the layout's own
        // params, so the window layout set in initWindow decides the size.
        View view = ScrollView.inflate (context, R.layout.fragment_dcg1_connect_explanationset, null);
        TextView title = (TextView) view.findViewById (com.sellarel.profile.R.id.actionbar_title);
        ImageButton backView = (ImageButton) view.findViewById (com.sellarel.widget.R.id.actionbar_left);
        title.setText ("设置说明");
        backView.setImageResource (R.drawable.public_ic_back);
        backView.setOnClickListener (new OnClickListener ()
        {

            @Override
            public void onClick (View v)
            {
                // The listener reads the dialog field when clicked. That field is assigned in
                // initWindow before createView runs, so it is set by the time a click can happen.
                if (dialog != null && dialog.isShowing ())
                {
                    dialog.dismiss ();
                }

            }
        });
        return view;
    }

    private void initWindow ()
    {

        dialog = new Dialog (context, R.style.DialogStyleBottomFullScreen);
        Window window = dialog.getWindow ();
        dialog.setCancelable (true);
        // The back key cancels the dialog, but taps outside it do not.
        dialog.setCanceledOnTouchOutside (false);
        View createView = createView ();
        dialog.setContentView (createView);
        window.getDecorView ().setPadding (0, 0, 0, 0);
        window.setGravity (Gravity.BOTTOM);
        // Set after setContentView so the window fills the screen regardless of the content's
        // size.
        window.setLayout (LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void show ()
    {
        if (dialog == null)
            return;
        dialog.show ();
    }

}
