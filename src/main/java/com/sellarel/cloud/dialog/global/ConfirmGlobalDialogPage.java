/*
 * A confirmation page for the global dialog whose OK button stays disabled until a checkbox is
 * ticked. setOnPositiveButton looks up the button and disables it. setTitle wires the checkbox so
 * that its checked state enables or disables that button. The listener uses tvOK, so
 * setOnPositiveButton has to have run before the box is toggled.
 */
package com.sellarel.cloud.dialog.global;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sellarel.mcloud.rafy.R;

public class ConfirmGlobalDialogPage extends NormalGlobalDialogPage {

	public ConfirmGlobalDialogPage(Context context) {
		super(context);
		contentView = LayoutInflater.from(context).inflate(
				R.layout.custom_global_confirm_dialog, null);
	}

	@Override
	public void setContent(String key) {
		TextView content = (TextView) contentView.findViewById(R.id.content);
		content.setText(key);
		// Start alignment lets longer confirmation text read as a paragraph.
		content.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
	}

	/**
	 * 设置标题
	 */
	@Override
	public void setTitle(String key) {
		TextView title = (TextView) contentView.findViewById(com.sellarel.mchat.R.id.title);
		title.setText(key);
		ckAgree = (CheckBox) contentView.findViewById(R.id.confirm_check);
		ckAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				/**
				 * 这个按钮的逻辑是这样的，如果被勾选了那么就将使能设为true
				 */
				tvOK.setEnabled(isChecked);
			}
		});
	}

	@Override
	public View getView() {
		return contentView;
	}

	@Override
	public void setOnPositiveButton(View.OnClickListener listener) {
		tvOK = (TextView) contentView.findViewById(R.id.btn_close_alarm);
		// Starts disabled; only the checkbox listener set up in setTitle enables it.
		tvOK.setEnabled(false);
		tvOK.setOnClickListener(listener);
	}

	@Override
	public void prepareData() {

	}

	/**
	 * Declares a second contentView that hides the parent's field. The parent constructor inflates
	 * into its own field, while every method here reads this one.
	 */
	protected View contentView;
	
	private CheckBox ckAgree;
	private TextView tvOK;

}
