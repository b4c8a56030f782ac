/*
 * Runs the device-binding step after login: it shows the current account's modules in a grid, and
 * the complete button applies their display status and fetches specifications before restarting at
 * the splash screen. The account is read once in preLoadData and shared by the grid query and
 * completeRegistration. initUI must run before postInitUI, since the click binding uses the button
 * that initUI finds. The screen also closes itself on any BridgeEvent and needs two back presses
 * within three seconds to exit.
 */
package com.sellarel.cloud.login;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.manager.ModuleManager;
import com.sellarel.cloud.bridge.event.BridgeEvent;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.setting.adapter.ModuleListAdapter;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.profile.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设备绑定流程.
 */
public class RegisterDeviceActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Starts at zero, so the first back press always falls outside the three-second window and
	 * only shows the tip.
	 */
	private long lastBackPressTime;

	private Button completeButton;

	/**
	 * May be null when no account is current; completeRegistration treats null as an error, shows
	 * a dialog and closes the screen.
	 */
	private Account account;

	@Override
	protected void preLoadData(Bundle savedInstanceState) {
		super.preLoadData(savedInstanceState);
		account = AccountProxy.getInstance().getCurrentAccount();
	}

	@Override
	protected void preInitUI() {
		final ActionBar actionBar = getSupportActionBar();
		final ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

		// Inflated without a parent, so the action bar layout params set below decide its size.
		final View actionBarLayout = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_with_image, null);

		final TextView titleView = (TextView) actionBarLayout.findViewById(R.id.actionbar_title);
		titleView.setText(com.sellarel.mcloud.rafy.R.string.action_title_register_choose_device);

		actionBar.setCustomView(actionBarLayout, layoutParams);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);

		// Zeroing the parent toolbar's content insets lets the centred custom title span the full
		// bar width; the cast expects that parent to be a Toolbar.
		if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
			((android.support.v7.widget.Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
		}

	}

	@Override
	protected void initUI() {
		setContentView(com.sellarel.mcloud.rafy.R.layout.activity_register_device);
		completeButton = (Button) findViewById(com.sellarel.mcloud.rafy.R.id.btn_complete);
	}

	@Override
	protected void postInitUI() {

		bindClickListeners();

		final GridView gridView = (GridView) findViewById(com.sellarel.mcloud.rafy.R.id.gv_equipment);

		// The grid shows the modules sorted with the public ones first.
		List moduleList = DefaultModuleManager.getInstance().getFilteredModules(account, ModuleManager.ModuleFilterType.FILTER_TYPE_SINK_ALL);

		final ModuleListAdapter gridViewAdapter = new ModuleListAdapter(moduleList);
		gridView.setAdapter(gridViewAdapter);

	}

	/**
	 * Needs completeButton from initUI; if called earlier it would throw a NullPointerException.
	 */
	void bindClickListeners() {
		completeButton.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart can run many times for one instance, and EventBus throws when the same
		// subscriber registers twice, so this guard keeps returns to the foreground from failing.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onStart, so the bus no longer holds this activity once it
		// is destroyed.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		// The action bar's left control is matched here, but a click on it has no effect.
		if (id == com.sellarel.widget.R.id.actionbar_left) {
			// do nothing.
		} else if (id == com.sellarel.mcloud.rafy.R.id.btn_complete) {
			completeRegistration();
		}
	}

	private void completeRegistration() {

		// A missing account or a false result from applyDisplayStatus both end the flow here with
		// an error dialog and a closed screen, so no specification request is sent.
		if (account == null || !DefaultModuleManager.getInstance().applyDisplayStatus(account)) {
			ErrorDialogManager.showErrorDialog(this, 10, 10214, true);
			finish();
			return;
		}

		OnCompleteListener onCompleteListener = new OnCompleteListener() {

			@Override
			public void onComplete(int taskStatus, Object result) {

				// The callback can arrive after the screen has started closing, and a finishing
				// activity must not show dialogs or start the splash screen.
				if (isFinishing()) {
					return;
				}

				// Zero means success; any other status is passed on to the dialog as its error
				// code.
				if (taskStatus != 0) {
					ErrorDialogManager.showErrorDialog(RegisterDeviceActivity.this, 15, taskStatus, true);
				} else {
					returnToSplash();
				}
			}
		};

		// Sends the account's current specifications, and the outcome arrives only through the
		// listener above.
		DefaultModuleManager.getInstance().fetchSpecifications(account, DefaultModuleManager.getInstance().getSpecifications(account), onCompleteListener);
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TASK needs API 11 and works only with FLAG_ACTIVITY_NEW_TASK, so
	 * together they make the splash screen the only activity of a fresh task.
	 */
	@TargetApi(11)
	private void returnToSplash() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(this, SplashScreenActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a press at 10,000 ms after one at 0 gives 10,000 > 3,000, so the tip shows,
			// the time is stored and the key is consumed. A press at 11,500 ms then gives 1,500,
			// so the activity finishes and the key still goes to super.
			if (System.currentTimeMillis() - lastBackPressTime > 3 * 1000) {
				Toast.makeText(this, com.sellarel.mcloud.rafy.R.string.press_back_exit_tip, Toast.LENGTH_SHORT).show();
				lastBackPressTime = System.currentTimeMillis();
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(BridgeEvent bridge) {
		finish();
	}
}
