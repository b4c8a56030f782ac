/*
 * Builds a full-screen dialog once, in the constructor, from an explanation layout with a title
 * and a back button. show() displays it, and the back button dismisses it.
 */
package com.sellarel.cloud.measure.electrocardiogram;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sellarel.mcloud.rafy.R;

public class ExplanationsetDialog {

	private Dialog dialog;

	private Context context;

	public ExplanationsetDialog(Context context) {
		this.context = context;
		setupDialog();
	}

	private void setupDialog() {
		dialog = new Dialog(context, R.style.DialogStyleBottomFullScreen);
		Window window = dialog.getWindow();
		dialog.setCancelable(true);
		// The back key still closes the dialog, but touches outside it do not.
		dialog.setCanceledOnTouchOutside(false);
		View view = createContentView();
		dialog.setContentView(view);
		// The default decor padding is removed before the window is stretched to MATCH_PARENT, so
		// the content reaches the screen edges.
		window.getDecorView().setPadding(0, 0, 0, 0);
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	private View createContentView() {
		View v = ScrollView.inflate(context, R.layout.fragment_ecg_connect_explanationset, null);
		// Both header views must be in the inflated layout, or setText and setImageResource throw
		// NullPointerException.
		TextView headerTV =(TextView)v.findViewById(com.sellarel.profile.R.id.actionbar_title); 
		ImageButton imageBtn=(ImageButton)v.findViewById(com.sellarel.widget.R.id.actionbar_left); 
		headerTV.setText("电极片使用说明");
		imageBtn.setImageResource(R.drawable.public_ic_back);
		imageBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks isShowing, so a tap while the dialog is already closing does nothing.
				if (dialog != null && dialog.isShowing()){
					dialog.dismiss();
					}
			}
		});
		return (v);
	}
	
	public void show() {
		if (dialog == null) { 
			return;
		}
		dialog.show();
	}
}
