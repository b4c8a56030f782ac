/*
 * Runs a live ear-temperature measurement from a connected thermometer and hands the first valid
 * reading to the hosting MeasureActivity. onStart takes a wake lock and asks the activity to start
 * measuring. Readings and connection events arrive through handleDeviceMessage, which either
 * submits the value once or shows one ConfirmDialog at a time. The retry listener restarts the
 * measurement, while the exit and cancel choices finish the activity. onDestroyView releases the
 * wake lock and dismisses any open dialog.
 */
package com.sellarel.cloud.measure.eartemperature;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.util.WakeLockHelper;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.profile.R;
import com.sellarel.widget.ConfirmDialog;
import com.sellarel.widget.ConfirmDialog.ConfirmDialogListener;

/**
 * 耳温全链路
 * 
 * 
 */
public class EarTemperatureMeasureFragment extends MeasureBaseFragment
		implements OnClickListener {

	private static final String TAG = "e";
	private View rootView;
	private MeasureActivity measureActivity;
	/**
	 * Latest reading text from the device, sent unchanged under the temperatue key.
	 */
	private String temperatureValue;

	// 测量码
	private final int measureCode = 6600;

	private String deviceMessage;
	private Dialog dialog;
	/**
	 * Guards showDialog so only one dialog opens at a time; only retryListener clears it.
	 */
	private boolean dialogShowing = false;
	private ImageView upwardImage;
	private int retryCount = 0;

	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);
		measureActivity = (MeasureActivity) context;
	}

	@Override
	protected void onVisible() {
		ActionBar mActionBar = measureActivity.getSupportActionBar();

		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.custom_actionbar_with_image, null);
		TextView title = (TextView) v.findViewById(R.id.actionbar_title);
		title.setText(measureActivity.getContactPerson().getDisplayName());

		// 设置左上角图标
		ImageButton leftBtn = (ImageButton) v
				.findViewById(com.sellarel.widget.R.id.actionbar_left);
		leftBtn.setImageResource(com.sellarel.mcloud.rafy.R.drawable.personalinformationview_ic_cancel);
		leftBtn.setOnClickListener(this);

		mActionBar.setCustomView(v, lp);
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setDisplayShowCustomEnabled(true);

		if (mActionBar.getCustomView() != null && mActionBar.getCustomView().getParent() != null) {
			((Toolbar) mActionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(com.sellarel.mcloud.rafy.R.layout.fragment_temperature_measure,
				container, false);
		// The action bar is set when the view is created, with the contact person's display name
		// as its title.
		onVisible();
		upwardImage = (ImageView) rootView
				.findViewById(com.sellarel.mcloud.rafy.R.id.audio_measure_upward_iv);
		playScaleAnimation(upwardImage);
		return rootView;
	}

	private void playScaleAnimation(View v) {
		Animation animation1 = AnimationUtils.loadAnimation(measureActivity,
				com.sellarel.mcloud.rafy.R.anim.anim_temperature_scale_action);
		v.startAnimation(animation1);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with releaseWakeLock in onDestroyView, so the lock is held from start until the
		// view is torn down.
		WakeLockHelper.acquireWakeLock();
		startMeasure();
	}

	private void startMeasure() {
		// the thermometer's measure command is 2 (its worker waits 8 s for the reading)
		measureActivity.initMeasure();
	}

	@Override
	public void onDestroyView() {
		// Dismissing here avoids leaving a dialog showing after its view is gone.
		WakeLockHelper.releaseWakeLock();
		if (dialog != null)
			dialog.dismiss();
		super.onDestroyView();
	}

	/**
	 * Set once the first valid reading is handed over; after that handleDeviceMessage ignores every
	 * message.
	 */
	private boolean measureDone = false;

	/**
	 * The result is shown and the measurement stopped before measureDone blocks further messages.
	 */
	private void submitTemperatureResult() {
		Bundle data = new Bundle();
		data.putString("temperatue", temperatureValue);
		data.putString("device_id", measureActivity.getDevice()
				.getDeviceTag());
		measureActivity.showResult(data);
		measureActivity.stopMeasure();
		measureDone = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.sellarel.widget.R.id.actionbar_left:
			handleBack();
			break;
		}
	}

	@Override
	public void handleDeviceMessage(Message msg) {
		FrameworkLog.logVerbose(TAG, ">>>AudioMeasureFragment--->handleMessage");

		// Messages can still arrive after the fragment is detached; they are dropped then.
		if (isDetached()){
			return;
		}

		if (measureDone) {
			// 测量结束，停止接收消息
			return;
		}

		// Message type 1 only stores its text; it shows nothing.
		if (msg.what == 1) {
			deviceMessage = (String) msg.obj;
		}

		switch (msg.what) {
		case 514:
			int command = msg.arg1;
			FrameworkLog
					.logVerbose(TAG,
							">>>AudioMeasureFragment--->handleMessage-->receive cmd:"
									+ command);
			// Only the low four bits of arg1 pick the command, and only command 2 carries a
			// reading. Its status is the high four bits of arg2. For arg2 0x35 the mask gives
			// 0x30, that is 48, which opens the ambient-temperature dialog. A zero status goes on
			// to the value check.
			int cmd = command & 0x0F;
			if (cmd == 2) {
				int status = msg.arg2;
				FrameworkLog.logVerbose(TAG,
						">>>AudioMeasureFragment--->handleMessage-->receive state:"
								+ status);
				status = status & 0xF0;
				if (status != 0) {
					showStatusError(status);
					return;
				}

				// A value that does not start with a digit is ignored, and the measurement keeps
				// running.
				String value = (String) msg.obj;
				if (!Character.isDigit(value.charAt(0))) {
					return;
				}

				temperatureValue = value;

				FrameworkLog
						.logVerbose(TAG,
								">>>AudioMeasureFragment--->handleMessage-->receive temperature:"
										+ temperatureValue);

				submitTemperatureResult();
			}
			break;
		case 512:
			int connectStatus = msg.arg1;
			// Either of these two connection states opens the reconnect dialog; other states are
			// ignored.
			if (connectStatus == 1007
					|| connectStatus == 1014) {
				FrameworkLog.logWarn(TAG,
						">>>AudioMeasureFragment--->handleMessage-->disconnect");
				showDialog(1,
						getString(com.sellarel.mcloud.rafy.R.string.bluetooth_connection_error),
						getString(com.sellarel.mcloud.rafy.R.string.fetal_bluetooth_disconnect),
						getString(com.sellarel.mcloud.rafy.R.string.reconnect),
						getString(com.sellarel.mcloud.rafy.R.string.action_exitmeasure),
						restartListener);
			}
			break;
		}

	}

	/**
	 * Statuses 48, 64, 16 and 32 offer a restart; 144, 160 and 80 only allow exiting. Any other
	 * masked status shows nothing, and the reading that carried it is dropped by the caller.
	 */
	private void showStatusError(int status) {
		FrameworkLog.logWarn(TAG, ">>>AudioMeasureFragment-->status:" + status);
		switch (status) {
		case 48:
		case 64:
			// 环境温度异常
			showDialog(1,
					getString(com.sellarel.mcloud.rafy.R.string.measure_abnormal),
					getString(com.sellarel.mcloud.rafy.R.string.ear_ambient_temperature_anomalies),
					getString(com.sellarel.mcloud.rafy.R.string.alert_restart),
					getString(com.sellarel.mcloud.rafy.R.string.action_exitmeasure), retryListener);
			break;
		case 16:
		case 32:
			showDialog(1,
					getString(com.sellarel.mcloud.rafy.R.string.measure_abnormal),
					getString(com.sellarel.mcloud.rafy.R.string.ear_abnormal_measurements),
					getString(com.sellarel.mcloud.rafy.R.string.alert_restart),
					getString(com.sellarel.mcloud.rafy.R.string.action_exitmeasure), retryListener);
			break;
		case 144:
		case 160:
			// 传感器异常
			showDialog(0,
					getString(com.sellarel.mcloud.rafy.R.string.equipment_abnormal),
					getString(com.sellarel.mcloud.rafy.R.string.ear_equipment_malfunction),
					getString(com.sellarel.subscribe.R.string.public_submit), null, exitListener);
			break;
		case 80:
			// 电量耗尽，请充电
			showDialog(0,
					getString(com.sellarel.mcloud.rafy.R.string.low_battery),
					getString(com.sellarel.mcloud.rafy.R.string.ear_low_battery),
					getString(com.sellarel.subscribe.R.string.public_submit), null, exitListener);
			break;
		}
	}

	private void showDialog(int type, String title, String content,
			String confirmStr, String cancelStr,
			ConfirmDialogListener listener) {
		// dialogShowing is set before the isFinishing check, so once the activity is finishing no
		// later dialog is shown either.
		if (dialogShowing) {
			return;
		}
		dialogShowing = true;
		if (measureActivity.isFinishing())
			return;

		dialog = new ConfirmDialog(getActivity(), type, listener, title,
				content, confirmStr, cancelStr).create();
		dialog.show();
	}

	/**
	 * Restarts after an error: it clears the guard so a new dialog can appear, replays the
	 * animation and calls startMeasure again.
	 */
	ConfirmDialogListener retryListener = new ConfirmDialogListener() {

		@Override
		public void onConfirm() {
			dialog.dismiss();
			retryCount = 0;
			dialogShowing = false;
			playScaleAnimation(upwardImage);
			startMeasure();
		}

		@Override
		public void onCancel() {
			dialog.dismiss();
			measureActivity.finish();
		}

	};

	/**
	 * Used with dialogs that get a null cancel label, so onCancel does nothing.
	 */
	ConfirmDialogListener exitListener = new ConfirmDialogListener() {
		@Override
		public void onConfirm() {
			dialog.dismiss();
			measureActivity.finish();
		}

		@Override
		public void onCancel() {
		}
	};

	ConfirmDialogListener restartListener = new ConfirmDialogListener() {

		@Override
		public void onConfirm() {
			// Reconnect hands control back to the measure fragment through the activity.
			measureActivity.showMeasureFragment((Bundle) null);
		}

		@Override
		public void onCancel() {
			dialog.dismiss();
			measureActivity.finish();
		}
	};

	@Override
	public void handleBack() {
		// Back ends the whole measurement through the activity rather than switching fragments.
		measureActivity.finishMeasure();
	}
}
