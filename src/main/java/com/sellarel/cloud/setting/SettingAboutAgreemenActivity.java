/*
 * Shows the user agreement page, loaded from the server into a WebView, under a custom action bar
 * with a title and a back button. preInitUI builds the action bar and initUI then sets the layout
 * and loads the page. The back button's click comes to onClick, which closes the screen.
 */
package com.sellarel.cloud.setting;

import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.webkit.WebView;
import android.widget.TextView;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.framework.network.EnvironmentConfig;
import com.sellarel.mcloud.rafy.R;

/**
 * 设置中的用户协议，显示服务器上的协议页面
 */
public class SettingAboutAgreemenActivity extends BasePermissionActivity implements View.OnClickListener
{
	@Override
	protected void preInitUI()
	{
		super.preInitUI();
		setupActionBar();
	}

	@Override
	protected void initUI()
	{
		super.initUI();
		setContentView(R.layout.activity_setting_about_agreement);
		((WebView) findViewById(R.id.wv_agreement)).loadUrl(EnvironmentConfig.buildUrl("/knowledge/agreement_mcloud.html"));
	}

	@Override
	protected void postInitUI()
	{
		super.postInitUI();

	}

	private void setupActionBar()
	{
		ActionBar actionBar = getSupportActionBar();

		// Filling the bar both ways and centring it lets the custom view take the whole action
		// bar.
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View actionbarView = LayoutInflater.from(this).inflate(com.sellarel.profile.R.layout.custom_actionbar_with_image, null);

		TextView tv_title = (TextView) actionbarView.findViewById(com.sellarel.profile.R.id.actionbar_title);
		tv_title.setText(R.string.lastset_user_agreement);

		ImageButton mImageButton = (ImageButton) actionbarView.findViewById(com.sellarel.widget.R.id.actionbar_left);
		mImageButton.setImageResource(R.drawable.public_ic_back);
		mImageButton.setOnClickListener(this);

		// 设置自定义的layout;
		actionBar.setCustomView(actionbarView, layoutParams);
		// Setting only DISPLAY_SHOW_CUSTOM clears the other display options, so just the custom
		// view shows.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);

		// actionBar去掉padding
		if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null)
		{
			// The custom view's parent is cast to a Toolbar. Zeroing its content insets removes
			// the default start gap, so the custom view spans the full width.
			Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
			parent.setContentInsetsAbsolute(0, 0);
		}
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id)
		{
			// Only the back button is handled, and it finishes the activity.
			case com.sellarel.widget.R.id.actionbar_left:
				finish();
				break;
		}
	}
}
