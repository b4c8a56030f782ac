/*
 * Shows a full-screen, bottom-anchored dialog with a toolbar holding a back button and title,
 * above a web view. The web view loads the provider's knowledge URL when that URL is non-empty,
 * and otherwise loads the module's download link. The dialog is built in the constructor, so show
 * only displays it, and the back button dismisses it.
 */
package com.sellarel.cloud.measure.bloodsugar;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.sellarel.cloud.base.controller.module.proxy.HelpUrlProvider;
import com.sellarel.cloud.widget.CloudWebView;
import com.sellarel.medication.R;

/**
 * 血糖监测 帮助 Dialog
 * 
 */
public class BloodSugarHelpDialog implements View.OnClickListener {

	private Context context;
	private Dialog dialog;
	private HelpUrlProvider urlProvider;

	public BloodSugarHelpDialog(Context context, HelpUrlProvider urlProvider) {
		this.context = context;
		this.urlProvider = urlProvider;
		initDialog();
	}

	private View header;

	/**
	 * Inflates the toolbar. This class is the back button's click listener, so onClick receives
	 * that button's id.
	 */
	private void createHeader() {
		header = LayoutInflater.from(context).inflate(R.layout.tool_bar_image, null);
		ImageButton back = (ImageButton) header.findViewById(com.sellarel.widget.R.id.actionbar_left);
		back.setImageResource(com.sellarel.mcloud.rafy.R.drawable.public_ic_back);
		back.setOnClickListener(this);
		TextView title = (TextView) header.findViewById(com.sellarel.profile.R.id.actionbar_title);
		title.setText(com.sellarel.mcloud.rafy.R.string.blood_glucose);
	}

	private View createContent() {
		createHeader();

		LinearLayout lly = new LinearLayout(context);
		LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lly.setBackgroundColor(Color.WHITE);
		lly.setLayoutParams(p);
		lly.setOrientation(LinearLayout.VERTICAL);
		lly.addView(header);

		CloudWebView web = new CloudWebView(context);

		// Falls back to BloodSugarModule.DOWNLOAD_LINK when there is no provider or its URL is
		// null or empty.
		String url;
		if (null != urlProvider && !TextUtils.isEmpty(urlProvider.getKnowledgeUrl())) {
			url = urlProvider.getKnowledgeUrl();
		} else {
			url = BloodSugarModule.DOWNLOAD_LINK;
		}

		web.loadUrl(url);

		lly.addView(web);

		return lly;
	}

	private void initDialog() {
		dialog = new Dialog(context, com.sellarel.mcloud.rafy.R.style.DialogStyleBottomFullScreen);
		/* 窗口 */
		Window window = dialog.getWindow();

		// The back key closes the dialog, but a touch outside it does not.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);

		dialog.setContentView(createContent());

		// Window settings come after setContentView. The decor padding is removed so the content
		// fills the full width and height.
		View decorView = window.getDecorView();
		decorView.setPadding(0, 0, 0, 0);
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void show() {
		if (dialog == null)
			return;
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// Only the toolbar's back button dismisses, and only while the dialog is showing.
		if (v.getId() == com.sellarel.widget.R.id.actionbar_left && dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

}
