/*
 * Shows the About screen under settings: a short version line plus entries for the update check,
 * the introduction, the data-dimensions page and the user agreement. Clicks on those entries and
 * on the action bar's back button all go through the shared onClick. Tapping the action bar title
 * six times within ten seconds opens DevActivity; firstTapTime and devTapCount track this and
 * resetTapState clears them. onDetailVersionShow toggles the version text between the short
 * publish date and a longer form with environment info.
 */
package com.sellarel.cloud.setting;

import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.Constants;
import com.sellarel.cloud.base.DevActivity;
import com.sellarel.cloud.base.util.UpdateChecker;
import com.sellarel.cloud.comp.cloudwebview.ActivityWebViewContainer;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.network.EnvironmentConfig;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.rafy.R;

/**
 * 类名称：SettingAboutActivity<br>
 * 类描述：设置中关于Cloud<br>
 */
public class SettingAboutActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout checkUpdateLayout;
	private TextView introduceText;
	private TextView agreementText;
	private TextView dimensionText;
	private TextView versionText;

	/**
	 * Start time of the current tap sequence in milliseconds. 0 means no sequence is running.
	 */
	private long firstTapTime = 0;
	private int devTapCount = 0;// 计数

	/**
	 * Attached to the version text only in the detailed view when the verbose or network flag is
	 * set, and removed when the view collapses.
	 */
	private View.OnClickListener apiLogListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			ActivityWebViewContainer.toViewApiLog(SettingAboutActivity.this);
		}
	};

	@Override
	protected void preInitUI() {
		initActionBar();

		// 重置事件序列
		resetTapState();
	}

	@Override
	protected void initUI() {
		setContentView(R.layout.activity_setting_about);
		checkUpdateLayout = (LinearLayout) findViewById(R.id.setting_about_check_update);
		introduceText = (TextView) findViewById(R.id.setting_about_mcloud_introduce);
		versionText = (TextView) findViewById(R.id.tv_cloud_version);
		agreementText = (TextView) findViewById(R.id.setting_about_user_agreement);
		dimensionText = (TextView) findViewById(R.id.setting_about_user_dimensions);

		agreementText.setOnClickListener(this);
		checkUpdateLayout.setOnClickListener(this);
		introduceText.setOnClickListener(this);
		dimensionText.setOnClickListener(this);
	}

	/**
	 * 重置事件序列
	 */
	private void resetTapState() {
		firstTapTime = 0;
		devTapCount = 0;
	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View v = LayoutInflater.from(this).inflate(com.sellarel.profile.R.layout.custom_actionbar_with_image, null);
		TextView actionTitle = (TextView) v.findViewById(com.sellarel.profile.R.id.actionbar_title);
		actionTitle.setText(R.string.actionbar_title_setting_cloud_about);
		actionTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The first tap of a sequence stamps the time. It then falls through and counts as
				// tap one below.
				if (firstTapTime == 0) {
					firstTapTime = System.currentTimeMillis();
					devTapCount = 0;
				}
				long lastTime = System.currentTimeMillis() - firstTapTime;
				// A tap more than ten seconds after the first ends the sequence without being
				// counted, so the next tap starts a new one.
				if (lastTime > 10 * 1000) {// 超出十秒则重置
					resetTapState();
				} else {
					devTapCount++;
					// && binds tighter than ||. In verbose mode the hint shows on every counted
					// tap, including the sixth. With only networkEnabled it shows on taps one to
					// five. For example, the third tap reports 3 steps left.
					if (FrameworkFlags.verboseMode || FrameworkFlags.networkEnabled && (devTapCount != 6)) {
						Snackbar.make(view, String.format("还有%s步进入开发者窗口", 6 - devTapCount), Snackbar.LENGTH_SHORT).show();
					}

					// Taps at 0s, 1s … 5s give counts 1 to 6, so the sixth opens DevActivity and
					// the state resets for a fresh sequence.
					if (devTapCount == 6) {
						startActivity(new Intent(SettingAboutActivity.this, DevActivity.class));
						// 重置事件序列
						resetTapState();

						Snackbar.make(view, "成功进入开发者窗口", Snackbar.LENGTH_SHORT).show();
					}
				}
			}
		});

		ImageButton actionLeft = (ImageButton) v.findViewById(com.sellarel.widget.R.id.actionbar_left);
		actionLeft.setImageResource(R.drawable.public_ic_back);
		actionLeft.setOnClickListener(this);

		actionBar.setCustomView(v, layoutParams);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		// Zero insets let the custom view fill the toolbar's full width. The parent is cast to
		// Toolbar only when a custom view with a parent exists.
		if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
			((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
		}
	}

	@Override
	protected void postInitUI() {
		versionText.setText(Constants.PUBLISH_DATE);
	}

	public void onDetailVersionShow(View v) {
		// The tag marks which form is shown: null means short and true means detailed, so each
		// call flips the state.
		if (versionText.getTag() == null) {
			versionText.setTag(true);

			// 更新显示文本
			String publishDate = Constants.PUBLISH_DATE_FOR_TESTOR;
			String environment = EnvironmentConfig.getEnvironmentInfo();

			versionText.setText(publishDate + "\n" + environment + "\n");

			// 是否显示查看ApiLog
			if (FrameworkFlags.verboseMode || FrameworkFlags.networkEnabled) {
				versionText.setOnClickListener(apiLogListener);
			}

		} else {
			// Clearing the listener stops taps on the collapsed text from opening the API log.
			versionText.setTag(null);
			versionText.setOnClickListener(null);
			versionText.setText(Constants.PUBLISH_DATE);
		}
	}

	@Override
	public void onClick(View view) {
		// The back button is handled first, outside the switch. Its id comes from
		// com.sellarel.widget.R, not from this module's R.
		if (view.getId() == com.sellarel.widget.R.id.actionbar_left) {
			SettingAboutActivity.this.finish();
			return;
		}
		switch (view.getId()) {
			case R.id.setting_about_check_update://检测版本更新
				UpdateChecker.checkUpdate(this, true);
				break;

			case R.id.setting_about_mcloud_introduce://mCloud介绍
				Intent introduce = new Intent(this, SettingIntroduceActivity.class);
				startActivity(introduce);
				break;

			case R.id.setting_about_user_dimensions://资料采集维度
				Intent startDimensions = new Intent(SettingAboutActivity.this, SettingAboutDimensionActivity.class);
				startActivity(startDimensions);
				break;

			case R.id.setting_about_user_agreement://用户协议
				Intent startAgreement = new Intent(SettingAboutActivity.this, SettingAboutAgreemenActivity.class);
				startActivity(startAgreement);
				break;
			default:
				break;
		}
	}
}
