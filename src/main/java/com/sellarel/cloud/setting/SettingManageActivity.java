/*
 * Settings hub with three entries: privacy, device management and measurement setup, each opening
 * its own activity. Views are found in initUI and given click listeners in postInitUI, so
 * postInitUI depends on initUI having run first. onClick dispatches by view id, and the action bar
 * back button finishes the activity.
 */
package com.sellarel.cloud.setting;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.mcloud.rafy.R;

/**
 * 设置页面，有隐私权、设备管理、测量设置等
 * 
 */
public class SettingManageActivity extends BasePermissionActivity implements
		View.OnClickListener {

	private TextView privacyText;// 隐私权
	private TextView deviceManageText;// 设备管理

	/**
	 * 测量设置
	 */
	private TextView measureSetupText;

	@Override
	protected void preInitUI() {
		/* 初始化ActionBar */
		setupActionBar();
	}

	@Override
	protected void initUI() {
		setContentView(R.layout.activity_setting_manager);
		privacyText = (TextView) findViewById(R.id.tv_securit_privacy);
		deviceManageText = (TextView) findViewById(R.id.tv_device_manage);
		measureSetupText = (TextView) findViewById(R.id.tv_measurement_setup);
	}

	/**
	 * 初始化ActionBar
	 */
	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();

		// The custom view gets MATCH_PARENT, centered params here because inflate with a null
		// parent keeps none from the layout.
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View actionbarView = LayoutInflater.from(this).inflate(
				com.sellarel.profile.R.layout.custom_actionbar_with_image, null);

		TextView tv_title = (TextView) actionbarView
				.findViewById(com.sellarel.profile.R.id.actionbar_title);
		tv_title.setText(R.string.setting);

		ImageButton mImageButton = (ImageButton) actionbarView
				.findViewById(com.sellarel.widget.R.id.actionbar_left);
		mImageButton.setImageResource(R.drawable.public_ic_back);

		mImageButton.setOnClickListener(this);

		// 设置自定义的layout;
		actionBar.setCustomView(actionbarView, layoutParams);
		// DISPLAY_SHOW_CUSTOM on its own clears the title and home flags, leaving only the custom
		// bar visible.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);

		// actionBar去掉padding
		if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
			// Zero insets on the hosting Toolbar remove the start gap, so the custom view fills
			// the bar.
			Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
			parent.setContentInsetsAbsolute(0, 0);
		}
	}

	@Override
	protected void postInitUI() {
		// All three entries share this activity as their listener, and onClick tells them apart by
		// view id.
		privacyText.setOnClickListener(this);
		deviceManageText.setOnClickListener(this);
		measureSetupText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.sellarel.widget.R.id.actionbar_left:
			finish();
			break;
		case R.id.tv_securit_privacy:
			openActivity(SettingPrivacyActivity.class);
			break;
		case R.id.tv_device_manage:
			openActivity(SettingManagerDeviceActivity.class);
			break;
		case R.id.tv_measurement_setup:
			openActivity(SettingMeasureActivity.class);
			break;
		}
	}

	/**
	 * Starts the given activity class with a plain Intent that carries no extras. It is public, so
	 * other code can reuse it for any target class.
	 */
	public void openActivity(Class<?> cls) {
		Intent intent = new Intent(SettingManageActivity.this, cls);
		startActivity(intent);
	}

}
