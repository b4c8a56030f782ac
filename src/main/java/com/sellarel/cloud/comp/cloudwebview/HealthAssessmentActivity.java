/*
 * Shows a health assessment page in a CloudWebView under a custom action bar. jump2AQHealth first
 * loads the questionnaire list. Only when that list comes back null does it ask RuleManager for a
 * report URL, stash it in TemporaryData as "webview_url" and start the activity through callMe.
 * preLoadData picks that URL up, and initUI loads it, or a default peekIndex page when nothing was
 * stashed.
 */
package com.sellarel.cloud.comp.cloudwebview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.widget.CloudWebView;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.network.UrlFormatter;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.rule.RuleManager;

/**
 * 健康评估
 */
@SuppressWarnings("deprecation")
public class HealthAssessmentActivity extends BasePermissionActivity implements
		View.OnClickListener {
	/**
	 * Not assigned anywhere in this class, so the default URL carries syncid=0.
	 */
	private int contactPersonId;
	private CloudWebView wvPage;
	private Button rightButton;

	private String url;

	/**
	 * Fixed title read from resources when the object is built; nothing stashed replaces it.
	 */
	private String title = CloudApplication.getResString(R.string.health_assessment);

	public static void callMe(Context context) {
		// When called from an existing instance, that instance is finished first, so the new one
		// replaces it instead of stacking on top of it.
		if (context instanceof HealthAssessmentActivity) {
			((HealthAssessmentActivity) context).finish();
		}
		Intent intent = new Intent(context, HealthAssessmentActivity.class);
		context.startActivity(intent);
	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

		View contentView = LayoutInflater.from(this).inflate(
				R.layout.custom_actionbar_with_text_2, null);
		TextView titleView = (TextView) contentView
				.findViewById(com.sellarel.profile.R.id.actionbar_title);
		titleView.setText(title);
		ImageButton btnLeft = (ImageButton) contentView
				.findViewById(com.sellarel.widget.R.id.actionbar_left);
		btnLeft.setImageResource(R.drawable.public_ic_back);
		btnLeft.setOnClickListener(this);
		rightButton = (Button) contentView.findViewById(com.sellarel.mchat.R.id.actionbar_right);
		// Hidden, and onClick ignores it, so the back button is the only active control in the
		// bar.
		rightButton.setVisibility(View.GONE);

		rightButton.setOnClickListener(this);

		actionBar.setCustomView(contentView, params);// 这里可以定制化你自己的布局

		// 16 is DISPLAY_SHOW_CUSTOM, which makes the custom view the only action-bar content.
		actionBar.setDisplayOptions(16);
		actionBar.setDisplayShowCustomEnabled(true);
		View layout = actionBar.getCustomView();
		if (layout != null && layout.getParent() != null) {
			Toolbar parent = (Toolbar) layout.getParent();
			parent.setContentInsetsAbsolute(0, 0);
		}
	}

	@Override
	protected void initUI() {
		initActionBar();

		setContentView(R.layout.activity_risk_assessment);
		wvPage = (CloudWebView) findViewById(com.sellarel.mchat.R.id.wvPage);

		wvPage = (CloudWebView) findViewById(com.sellarel.mchat.R.id.wvPage);
		// Default page when no URL was stashed: the contact ID and the current account's access
		// token fill the format.
		if (url == null) {
			url = UrlFormatter.format(
					"/app/peekIndex?syncid=%d&access_token=%s",
					contactPersonId, AccountProxy.getInstance()
							.getCurrentAccount().getAccessToken());
		}
		wvPage.loadUrl(url);
	}

	private void onWebViewBackEvent() {
		if (wvPage.canGoBack()) {
			wvPage.goBack();
		} else {
			finish();
		}
	}

	// 覆盖Activity类的onKeyDown(int keyCoder,KeyEvent event)方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key lets it walk the page history first; onWebViewBackEvent finishes
		// the activity only when no history is left.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_BACK) {
			onWebViewBackEvent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Unlike the back key, the action-bar back button finishes at once and ignores page
		// history.
		if (v.getId() == com.sellarel.widget.R.id.actionbar_left) {
			finish();
		}
	}

	/**
	 * 加载问卷列表，无结果时请求报告地址并打开评估页
	 */
	public static void jump2AQHealth(final Context context) {
		QAHealthActivity.loadQAHealthList(context, null, null, true,
				new OnCompleteListener() {

					@Override
					public void onComplete(int flag, Object results) {
						// A nonzero flag is an error code and is shown as a toast together with
						// 16; the chain stops here.
						if (flag != 0) {
							ErrorDialogManager.showErrorToast(
									context,
									16,
									flag);
							return;
						}
						// Any non-null list ends the chain; only a null result goes on to request
						// the report URL.
						if (results != null) {
							return;
						}
						RuleManager.getInstance().requestAllReportUrl(
								AccountProxy.getInstance().getCurrentAccount()
										.getId(), new OnCompleteListener() {

									@Override
									public void onComplete(int flag,
											Object results) {
										if (flag != 0) {
											ErrorDialogManager.showErrorToast(
													context,
													13,
													flag);
											return;
										}
										// The result is stashed as the URL, and preLoadData casts
										// it to String, so it must be one.
										if (results != null) {
											TemporaryData
													.save("webview_url",
															results);
											callMe(context);
										} else {
											ToastUtil
													.show(
															context,
															context.getResources()
																	.getString(
																			R.string.resolve_anomalies));
										}
									}
								});
					}
				});
	}

	@Override
	protected void preLoadData(Bundle savedInstanceState) {
		super.preLoadData(savedInstanceState);
		// Reads only the URL and keeps no saved state, so a recreated activity loads whatever URL
		// is stashed at that moment.
		if(TemporaryData.containsKey("webview_url")){
			url=(String) TemporaryData.get("webview_url");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the WebView; it stays null if initUI never ran.
		if (wvPage != null) {
			wvPage.destroy();
		}
	}
}
