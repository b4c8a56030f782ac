/*
 * Runs the urinalysis measurement step: it waits on the device, shows a countdown, then opens the
 * result fragment or shows retry and exit dialogs. Device events come in two ways,
 * handleDeviceMessage called by the host and a broadcast receiver for data and disconnection, and
 * both lead into handleDeviceData, onDisconnected and the dialog helpers. Shared flags tie these
 * together: errorShown stops a second dialog, disconnected picks the retry action, checking blocks
 * exit, and paused tells onStart whether this is a first start or a return. A Timer and a Handler
 * carry periodic and delayed messages, and onDestroyView tears down what onStart set up.
 */
package com.sellarel.cloud.measure.urinalysis;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.util.ViewAnimator;
import com.sellarel.cloud.base.util.WakeLockHelper;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.urinalysis.controller.UrinalysisCreateController;
import com.sellarel.mcloud.data.bean.java.CloudDevice;
import com.sellarel.mcloud.data.bean.java.Transmit;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.ConfirmDialog;

import java.util.Timer;
import java.util.TimerTask;

public class UrinalysisDeviceStartFragment extends MeasureBaseFragment implements View.OnClickListener {

	/**
	 * Host activity cast in onAttach; attaching to any other activity type throws
	 * ClassCastException there.
	 */
	private MeasureActivity measureActivity;
	private CloudDevice device;
	private ProgressBar progressBar;
	private TextView connectText;
	private ImageView startImage;
	private ImageView loadImage;

	private Timer timer;
	private TimerTask timerTask;
	private Dialog errorDialog;
	private Dialog exitDialog;
	private String bpValue;
	/**
	 * One int per byte received with a good result, passed to the result fragment.
	 */
	private int result[];
	/**
	 * Text sent by the device under key 1, forwarded with the result.
	 */
	private String deviceId;
	private View rootView;

	/**
	 * Checked together with paused in onStart to choose showing the result over resuming the wait.
	 */
	private boolean resultReady = false;
	/**
	 * Set whenever an exit or error dialog is requested; blocks the disconnection dialog and
	 * further error codes until a retry confirm clears it.
	 */
	private boolean errorShown = false;
	/**
	 * Set on disconnection; the exit dialog's confirm then only reconnects instead of also
	 * restarting the timer and clearing flags.
	 */
	private boolean disconnected = false;
	/**
	 * onStart runs before onResume, so this is still true in onStart only when the fragment
	 * returns from a pause; the receiver and timeouts are therefore set up on the first start
	 * only.
	 */
	private boolean paused = false;
	/**
	 * Set when the countdown reaches zero; from then the cancel button shows a toast instead of
	 * leaving.
	 */
	private boolean checking = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		measureActivity = (MeasureActivity) activity;
		device = measureActivity.getDevice();
	}

	// 自定义actionbar
	@Override
	protected void onVisible() {
		// Builds a new custom bar each time the fragment becomes visible: the measured account's
		// name as title, the left cancel area routed to onClick, the right action hidden; zero
		// insets on the parent Toolbar let the custom view span the full width.
		android.support.v7.app.ActionBar actionBar;
		actionBar = measureActivity.getSupportActionBar();
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
				Gravity.CENTER);
		View mCustomView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_common, null);
		LinearLayout llActionOrder = (LinearLayout) mCustomView.findViewById(com.sellarel.mchat.R.id.ll_action_title);
		TextView titleTV = (TextView) mCustomView.findViewById(com.sellarel.profile.R.id.actionbar_title);
		titleTV.setTextColor(getResources().getColorStateList(R.color.selector_share_white_font));
		// 设置标题
		titleTV.setText(measureActivity.getMeasureAccount().getDisplayName());

		ImageView iv = (ImageView) mCustomView.findViewById(com.sellarel.mchat.R.id.actionbar_iv);
		iv.setVisibility(View.GONE);
		ImageView leftImg = (ImageView) mCustomView.findViewById(R.id.actionbar_left_img);
		leftImg.setImageResource(R.drawable.personalinformationview_ic_cancel);
		mCustomView.findViewById(com.sellarel.widget.R.id.actionbar_left).setOnClickListener(this);
		TextView rightTxv = (TextView) mCustomView.findViewById(R.id.actionbar_right_text);
		rightTxv.setText(getResources().getString(R.string.input_title));
		mCustomView.findViewById(com.sellarel.mchat.R.id.actionbar_right).setOnClickListener(this);
		actionBar.setCustomView(mCustomView, layoutParams);
		actionBar.setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		mCustomView.findViewById(com.sellarel.mchat.R.id.actionbar_right).setVisibility(View.GONE);
		if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
			((Toolbar) (actionBar.getCustomView().getParent())).setContentInsetsAbsolute(0, 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Keeps the two images, the progress bar and the status text for the countdown and
		// showChecking to update later.
		rootView = inflater.inflate(R.layout.fragment_urinalysis_device_start, container, false);
		startImage = (ImageView) rootView.findViewById(R.id.iv_start_device_image);
		loadImage = (ImageView) rootView.findViewById(R.id.iv_load_device_image);

		progressBar = (ProgressBar) rootView.findViewById(R.id.pb_device_start);
		connectText = (TextView) rootView.findViewById(R.id.urinalysis_connect_textTV);
		connectText.setText(R.string.urinalysis_device_wait);

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The Timer is always cancelled and rebuilt because a cancelled Timer takes no new tasks.
		// A paused start with a stored result shows it; a first start registers the receiver,
		// calls onDeviceDisconnected with the device and queues the timeouts; a paused start
		// without a result does neither.
		WakeLockHelper.acquireWakeLock();

		cancelTimers();
		scheduleTimer();

		if (paused && resultReady)
			showResultFragment();
		else if (!paused) {
			registerDeviceReceiver();
			onDeviceDisconnected(device);
			scheduleTimeouts();
		}
	}

	/**
	 * Drops both Timer and task so scheduleTimer builds new ones; a TimerTask scheduled once
	 * cannot be scheduled again, so this must run before every scheduleTimer.
	 */
	private void cancelTimers() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	/**
	 * Fixed-delay repeat from the Timer's own thread: MSG_UPDATE goes to the handler at once and
	 * then every DELAY_TIME (800 ms).
	 */
	private void scheduleTimer() {
		if (timer == null)
			timer = new Timer();
		if (timerTask == null) {
			timerTask = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = MSG_UPDATE;
					handler.sendMessage(message);
				}
			};
		}
		timer.schedule(timerTask, 0, DELAY_TIME);
	}

	/**
	 * Reached through MSG_RESULT or from onStart; closes the host's measure dialog and hands the
	 * result values and device id to the controller's fragment as arguments.
	 */
	private void showResultFragment() {
		if (measureActivity.measureDialog != null)
			measureActivity.measureDialog.dismiss();
		UrinalysisCreateController urinalysisController = new UrinalysisCreateController();
		urinalysisController.setAccount(AccountProxy.getInstance().getCurrentAccount());
		Fragment fragment = urinalysisController.getFragment(4100, false);
		Bundle bundle = new Bundle();
		bundle.putIntArray("result", result);
		bundle.putString("device_id", deviceId);
		fragment.setArguments(bundle);
		// the host swaps the step (allowing state loss) and passes its messages to the result
		measureActivity.showFragment(fragment);
	}

	private void registerDeviceReceiver() {
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("ACTION_DATA_TO_GAME");
		localIntentFilter.addAction("ACTION_DISCONNECTION_DEVICE");
		// Registered on the host, so onDestroyView must unregister it from that same host.
		measureActivity.registerReceiver(deviceReceiver, localIntentFilter);
	}

	/**
	 * MSG_NO_PAPER goes now and MSG_SUCCESS_RECONNECT after DELAY_RECONNECT; a good result removes
	 * the second before it fires.
	 */
	private void scheduleTimeouts() {
		Message msg1 = this.handler.obtainMessage();
		msg1.what = MSG_NO_PAPER;
		this.handler.sendMessage(msg1);

		Message msg2 = this.handler.obtainMessage();
		msg2.what = MSG_SUCCESS_RECONNECT;
		this.handler.sendMessageDelayed(msg2, DELAY_RECONNECT);
	}

	@Override
	public void onClick(View v) {
		// Only the left cancel area is handled here.
		int id = v.getId();
		if (id == com.sellarel.widget.R.id.actionbar_left)
			if (checking)
				Toast.makeText(measureActivity, "正在测量无法退出！", Toast.LENGTH_SHORT).show();
			else
				handleBack();
	}

	@Override
	public void onResume() {
		paused = false;
		super.onResume();
	}

	@Override
	public void onPause() {
		paused = true;
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// Pending messages are cleared and the handler dropped last, so a queued MSG_RESULT cannot
		// open the result after the view is gone.
		WakeLockHelper.releaseWakeLock();
		measureActivity.unregisterReceiver(deviceReceiver);
		cancelTimers();
		super.onDestroyView();
		handler.removeCallbacksAndMessages(null);
		handler = null;
	}

	private void createExitDialog(String title, String content, String reconnect) {
		if (exitDialog == null) {
			// Confirm depends on why the dialog opened: after a disconnection it only reconnects;
			// after a retryable error it also restarts the timer and clears disconnected and
			// errorShown so later errors show again. Cancel ends the activity.
			final ConfirmDialog.ConfirmDialogListener clickListener = new ConfirmDialog.ConfirmDialogListener() {
				@Override
				public void onConfirm() {
					exitDialog.dismiss();
					if (disconnected) {
						measureActivity.startConnect(null);
					} else {
						scheduleTimer();
						disconnected = false;
						errorShown = false;
						measureActivity.startConnect(null);
					}
				}

				@Override
				public void onCancel() {
					exitDialog.dismiss();
					measureActivity.finish();
				}
			};

			// Created only when none exists; showExitDialog clears the old one so each call shows its own texts.
			exitDialog = new ConfirmDialog(measureActivity, 1, clickListener, title, content, reconnect, getString(R.string.action_exitmeasure))
					.create();
		}
	}

	private void showExitDialog(String title, String message, String buttonText) {
		// errorShown is set before the activity check, so even when the host is inactive and
		// nothing appears, later disconnects and error codes stay suppressed.
		if (isDetached())
			return;
		else
			errorShown = true;
		cancelTimers();
		if (measureActivity == null || !measureActivity.isActive)
			return;
		if (exitDialog != null) {
			exitDialog.dismiss();
			exitDialog = null;
		}
		createExitDialog(title, message, buttonText);
		exitDialog.show();
	}

	private void createErrorDialog(String title, String itemContent, int error) {
		// The message is the reason text for the code, not itemContent; both buttons finish the
		// host, so these errors end the measurement.
		String reason = getErrorMessage(error);
		if (errorDialog == null) {
			final ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {

				@Override
				public void onConfirm() {
					errorDialog.dismiss();
					measureActivity.finish();
				}

				@Override
				public void onCancel() {
					errorDialog.dismiss();
					measureActivity.finish();
				}
			};

			errorDialog = new ConfirmDialog(measureActivity, 0, listener, title, reason, "退出测量", null).create();
		}
	}

	private void showErrorDialog(int error) {
		if (isDetached())
			return;
		else
			errorShown = true;
		cancelTimers();
		if (measureActivity == null || !measureActivity.isActive)
			return;
		// Built only once, so a later call still shows the reason from the first error code.
		if (errorDialog == null) {
			createErrorDialog("提示", null, error);
		}
		errorDialog.show();
	}

	/**
	 * Shared by the disconnection broadcast and status 1014; opens the reconnect dialog unless
	 * another dialog is already up.
	 */
	private void onDisconnected() {
		disconnected = true;
		if (!errorShown) {
			showExitDialog(getString(R.string.bluetooth_connection_error), getString(R.string.bluetooth_disconnect), getString(R.string.reconnect));
		}
	}

	private void handleErrorCode(int error, String message) {
		// Code 4 gets a retry dialog; every other positive code gets the error dialog that only
		// exits.
		if (error == 4) {
			showExitDialog("提示", getErrorMessage(error), "重新测量");
		} else {
			showErrorDialog(error);
		}
	}

	private BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent pIntent) {
			String action = pIntent.getAction();
			if ("ACTION_DATA_TO_GAME".equals(action)) {
				// Data broadcasts carry a serializable Transmit under "DATA"; disconnection
				// broadcasts take the same path as status 1014.
				Transmit transmit = (Transmit) pIntent.getSerializableExtra("DATA");
				handleStatusEvent(transmit.getWhat(), transmit.getArg1(), transmit.getMsg());
			} else if ("ACTION_DISCONNECTION_DEVICE".equals(action)) {
				onDisconnected();
			}
		}
	};

	private void handleStatusEvent(int pWhat, int pArg1, String pMsg) {

	}

	private String getErrorMessage(int error) {
		// Code 4 maps to the no-paper text, every other code to the hardware text.
		return error == 4 ? getString(R.string.no_paper) : getString(R.string.hardware);
	}

	private static final int MSG_UPDATE = 3;
	private static final int MSG_NO_PAPER = 0;
	private static final int MSG_SUCCESS_RECONNECT = 2;
	private static final int MSG_RESULT = 1;
	private static final int DELAY_TIME = 800;
	/**
	 * Two minutes: 1000 * 120 = 120000 ms.
	 */
	private static final int DELAY_RECONNECT = 1000 * 120;
	/**
	 * Handler() binds to the looper of the thread that creates the fragment; Timer ticks and
	 * results arrive through it and only MSG_RESULT acts.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_UPDATE:
				break;
			case MSG_RESULT:
				showResultFragment();
				break;
			case MSG_NO_PAPER:
				break;
			case MSG_SUCCESS_RECONNECT:
				break;
			}
		}
	};

	@Override
	public void handleDeviceMessage(Message msg) {
		System.out.println("acitivty handler");
		// what 512 is a status with its code in arg1, where 1014 means disconnection; what 514 is
		// data with the key in arg1, an error code in arg2 and payload bytes in obj.
		switch (msg.what) {
		case 512:
			int status = msg.arg1;
			if (status == 1014) {
				onDisconnected();
			}

			break;
		case 514:
			handleDeviceData(msg.arg1, msg.arg2, (byte[]) msg.obj);
			break;
		}
	}

	// whatKey 1: device id, 2: measurement result, 4: countdown value before checking starts
	private void handleDeviceData(int whatKey, int errorCode, byte[] data) {
		if (whatKey == 1) {
			// Bytes decode with the platform default charset.
			deviceId = new String(data);
			if (errorCode == -1) {
				showHardwareError();
			}
		} else if (whatKey == 2) {
			if (errorCode == 0) {
				// Each byte widens with its sign, so byte 0xFF is stored as -1 and values above
				// 127 come out negative.
				result = new int[data.length];
				for (int i = 0; i < data.length; i++) {
					result[i] = data[i];
				}

				// The result is shown through MSG_RESULT on the handler, not directly.
				handler.removeMessages(MSG_SUCCESS_RECONNECT);
				Message message = handler.obtainMessage();
				message.what = MSG_RESULT;
				handler.sendMessage(message);
			} else if (errorCode > 0 && !errorShown) {
				String message = new String(data);
				handleErrorCode(errorCode, message);
			}
		} else if (whatKey == 4) {
			bpValue = new String(data);
			// parseInt throws on non-numeric text; progress is 60 minus the value, e.g. 45 gives
			// 15, and at 0 or below the checking view replaces the countdown.
			progressBar.setProgress(60 - Integer.parseInt(bpValue));
			System.out.println("staticBP" + bpValue);
			if (Integer.parseInt(bpValue) <= 0) {
				showChecking();
			}
		} else {
			resultReady = false;
		}
	}

	private void showChecking() {
		// Locks exit, swaps the start image for the loading one, hides the progress bar and plays
		// the animation a single time.
		checking = true;
		startImage.setVisibility(View.GONE);
		loadImage.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
		connectText.setText(R.string.checking);
		ViewAnimator.playFrameAnimationOnce(loadImage, R.anim.uls_device_start);
	}

	@Override
	public void handleBack() {
		measureActivity.finishMeasure();
	}

	public void showHardwareError() {
		// Separate AlertDialog that leaves errorShown untouched; confirm finishes the host
		// activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getString(R.string.hardware));
		builder.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getActivity().finish();
			}
		});
		builder.create().show();
	}
}
