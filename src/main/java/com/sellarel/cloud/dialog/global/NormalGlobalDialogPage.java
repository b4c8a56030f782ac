/*
 * A basic global dialog page built on the custom_global_dialog layout. Each setter looks up its
 * view in contentView again on every call and sets text or a click listener on it. The positive
 * action is bound to the btn_close_alarm view.
 */
package com.sellarel.cloud.dialog.global;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sellarel.mcloud.rafy.R;

public class NormalGlobalDialogPage extends CloudGlobalDialogPage {

	public NormalGlobalDialogPage(Context context) {
		super(context);
		contentView = LayoutInflater.from(context).inflate(
				R.layout.custom_global_dialog, null);
	}

	@Override
	public void setContent(String key) {
		TextView content = (TextView) contentView.findViewById(R.id.content);
		content.setText(key);
	}

	/**
	 * 设置标题
	 */
	@Override
	public void setTitle(String key) {
		// The title id comes from the com.sellarel.mchat R class, while the layout comes from this
		// package's R.
		TextView title = (TextView) contentView.findViewById(com.sellarel.mchat.R.id.title);
		title.setText(key);
	}

	@Override
	public View getView() {
		return contentView;
	}

	@Override
	public void setOnPositiveButton(View.OnClickListener listener) {
		TextView tvOK = (TextView) contentView
				.findViewById(R.id.btn_close_alarm);
		tvOK.setOnClickListener(listener);
	}

	@Override
	public void prepareData() {

	}

	protected View contentView;

}
