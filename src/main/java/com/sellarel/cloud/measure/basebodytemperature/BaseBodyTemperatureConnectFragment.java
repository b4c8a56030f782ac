/*
 * Runs the screen shown while the host activity connects to a basal body thermometer, turning the
 * host's bluetoothState and the messages passed to handleDeviceMessage into timer-driven
 * connection images, a device picker, error dialogs or a switch to the measure or input screen.
 * Three java.util.Timer and TimerTask pairs post Message.what values to the handler, which changes
 * connectFlagImage only for 0, 1 and 2. Error handlers share errorsSuppressed: the first error
 * dialog sets it and stops the timers, and only onActivityCreated or that dialog's reconnect
 * action clears it. The view fields set in onCreateView, above all deviceListView and dialogView,
 * must exist before createDeviceDialog runs, which onStart relies on.
 */
package com.sellarel.cloud.measure.basebodytemperature;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellarel.Constants;
import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.util.ViewAnimator;
import com.sellarel.cloud.base.util.WakeLockHelper;
import com.sellarel.cloud.comp.detect.adapter.ShowDeviceAdapter;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.ConfirmDialog;
import com.sellarel.widget.ConfirmDialog.ConfirmDialogListener;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Connection screen for the basal body temperature device. It drives the connecting animation, the
 * device picker and the error dialogs from the host's connectStatus and from messages delivered to
 * handleDeviceMessage.
 */
public class BaseBodyTemperatureConnectFragment extends MeasureBaseFragment
		implements View.OnClickListener {

	private static final String TAG = "a";

	private MeasureActivity measureActivity;

	private View rootView;

	private ImageView connectFlagImage;

	private ImageView animImage;

	/**
	 * Holds the current error or not-supported dialog; showErrorDialog drops it so the next error
	 * builds a new one.
	 */
	private Dialog statusDialog;

	/**
	 * Each timer is paired with its task, and a TimerTask can be scheduled only once, so
	 * cancelTimers must null both before the matching start method runs again.
	 */
	private Timer animTimer;
	private Timer stateTimer;
	private Timer blinkTimer;

	private TimerTask animTask;
	private TimerTask stateTask;
	private TimerTask blinkTask;

	private LayoutInflater inflater;
	private View dialogView;
	private ShowDeviceAdapter deviceAdapter;
	/**
	 * animFrame goes 0, 1, 2 and back to 0; stateFrame sends 3 once and then -1 at every later
	 * tick; blinkFrame stays 5, a value the handler ignores.
	 */
	private int animFrame = 0;
	private int stateFrame = 3;
	private int blinkFrame = 5;
	/**
	 * Set when an error dialog has been shown or the view destroyed; the three error helpers check
	 * it so that a later error does not replace the dialog on screen.
	 */
	private boolean errorsSuppressed = false;
	/**
	 * 设备选择对话框
	 */
	private Dialog deviceDialog = null;

	/**
	 * 设备列表视图
	 */
	private ListView deviceListView = null;

	/**
	 * 设备列表
	 */
	private String[] devices = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MeasureActivity, or this cast throws ClassCastException.
		measureActivity = (MeasureActivity) activity;
	}

	@Override
	public void onStart() {
		ViewAnimator.playFrameAnimationOnce(animImage,
				R.drawable.guideview_pic_base_body_temperature_connecting);
		WakeLockHelper.acquireWakeLock();
		// The returned dialog is not kept here; the call matters because it rebuilds
		// deviceAdapter, which refreshDeviceList later fills in place.
		createDeviceDialog(measureActivity.getDeviceNames());
		super.onStart();
	}

	@Override
	public void onStop() {
		// This releases the wake lock taken in onStart.
		WakeLockHelper.releaseWakeLock();
		super.onStop();
	}

	private TextView versionView;
	private TextView statusView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_base_body_temperature_connect, container, false);
		connectFlagImage = (ImageView) rootView.findViewById(R.id.audio_connect_flag_iv);
		animImage = (ImageView) rootView.findViewById(R.id.iv_anim);

		versionView = (TextView) rootView.findViewById(R.id.constans_version);

		versionView.setText(Constants.V_BLOOD_BBT);
		rootView.findViewById(R.id.tv_user_guide).setOnClickListener(this);

		statusView = (TextView) rootView.findViewById(R.id.connect_status);
		// the device list that onStart fills for a dialog (showDeviceList inflates it anew)
		dialogView = inflater.inflate(R.layout.dialog_list, null);
		deviceListView = (ListView) dialogView.findViewById(R.id.device_list);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// statusDialog can still be set from an earlier view of this same fragment instance.
		if (statusDialog != null) {
			statusDialog.dismiss();
		}
		errorsSuppressed = false;

		applyBluetoothState();
	}

	private void applyBluetoothState() {
		// States -1, 4 and 5 take the last branch, so only other non-zero states reach
		// handleStatus; for example 3 shows the open-device hint, while 4 restarts the timers
		// instead of showing the disconnect error.
		if (measureActivity.bluetoothState == 0) {

			startStateTimer();
			startBlinkTimer();

		} else if (measureActivity.bluetoothState != -1
				&& measureActivity.bluetoothState != 4
				&& measureActivity.bluetoothState != 5) {

			handleStatus();

		} else {
			//初始化一次搜索到的设备也要构造展示
			createDeviceDialog(measureActivity.getDeviceNames());
			startStateTimer();
			startBlinkTimer();
			errorsSuppressed = false;
		}
	}

	private void startStateTimer() {
		if (stateTimer == null) {
			stateTimer = new Timer();
		}
		if (stateTask == null) {
			stateTask = new TimerTask() {
				public void run() {
					Message msg = new Message();
					msg.what = stateFrame;
					handler.sendMessage(msg);
					if (stateFrame == 3) {
						stateFrame = -1;
					}
				}
			};
		}
		// First tick after 100 ms posts 3; every 1600 ms after that posts -1.
		stateTimer.schedule(stateTask, 100L, 1600L);
	}

	private void startBlinkTimer() {
		if (blinkTimer == null) {
			blinkTimer = new Timer();
		}
		if (blinkTask == null) {
			blinkTask = new TimerTask() {
				public void run() {
					Message msg = new Message();
					msg.what = blinkFrame;
					handler.sendMessage(msg);
				}
			};
		}
		// Posts 5 every 800 ms, starting 1600 ms after scheduling.
		blinkTimer.schedule(blinkTask, 1600L, 800L);
	}

	private void cancelTimers() {
		if (animTimer != null) {
			animTimer.cancel();
			animTimer = null;
		}
		if (animTask != null) {
			animTask.cancel();
			animTask = null;
		}
		if (stateTimer != null) {
			stateTimer.cancel();
			stateTimer = null;
		}
		if (stateTask != null) {
			stateTask.cancel();
			stateTask = null;
		}
		if (blinkTimer != null) {
			blinkTimer.cancel();
			blinkTimer = null;
		}
		if (blinkTask != null) {
			blinkTask.cancel();
			blinkTask = null;
		}
	}

	@Override
	protected void onVisible() {

		ActionBar ab = measureActivity.getSupportActionBar();
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.CENTER);

		View customNav = LayoutInflater.from(getActivity()).inflate(
				com.sellarel.profile.R.layout.custom_actionbar_with_image, null);
		LinearLayout ll_action_title = (LinearLayout) customNav
				.findViewById(com.sellarel.mchat.R.id.ll_action_title);
		TextView tvTitle = (TextView) customNav
				.findViewById(com.sellarel.profile.R.id.actionbar_title);
		tvTitle.setTextColor(getResources().getColorStateList(
				R.color.selector_share_white_font));
		if (measureActivity.getMeasureProxy().getContact() != null) {
			tvTitle.setText(measureActivity.getMeasureProxy().getContact().getDisplayName());
		}

		ImageView ivTitle = (ImageView) customNav
				.findViewById(com.sellarel.mchat.R.id.actionbar_iv);
		if (measureActivity.getMeasureProxy().getExtra("key_is_self_enter", true)
				&& measureActivity.getMeasureProxy().getExtra(
						"key_allow_gegua_not_from_contact", true)) {
			ivTitle.setImageResource(R.drawable.guideview_ic_cutoveruser);
			ll_action_title.setOnClickListener(this);
		}

		ImageButton leftBtn = (ImageButton) customNav
				.findViewById(com.sellarel.widget.R.id.actionbar_left);
		leftBtn.setImageResource(R.drawable.personalinformationview_ic_cancel);
		leftBtn.setOnClickListener(this);
		ImageButton rightBtn = (ImageButton) customNav
				.findViewById(com.sellarel.mchat.R.id.actionbar_right);
		rightBtn.setImageResource(R.drawable.actionbar_icon_add);
		rightBtn.setOnClickListener(this);

		ab.setCustomView(customNav, layoutParams);
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		ab.setDisplayShowCustomEnabled(true);
	}

	@Override
	public void onDestroyView() {
		// Set before the timers stop so that a device message arriving after this point opens no
		// error dialog.
		errorsSuppressed = true;
		cancelTimers();
		if (statusDialog != null) {
			statusDialog.dismiss();
		}
		super.onDestroyView();
	}

	/**
	 * Only builds the dialog; the caller shows it.
	 */
	private void showConnectDialog(String title, String message) {
		// statusDialog is built only when it is null, so showErrorDialog clears it before each error
		// to show that error's title and message.
		if (statusDialog == null) {
			ConfirmDialogListener dialogListener = new ConfirmDialogListener() {

				@Override
				public void onCancel() {
					statusDialog.dismiss();
					measureActivity.finish();
				}

				// Confirm resets every frame counter and the suppression flag, reconnects,
				// rebuilds the picker only while still attached, and restarts both timers, which
				// needs reconnect's cancelTimers to have nulled the old tasks first.
				@Override
				public void onConfirm() {
					statusDialog.dismiss();
					deviceDialog = null;
					animFrame = 0;
					stateFrame = 3;
					blinkFrame = 5;
					errorsSuppressed = false;
					reconnect();
					if (getActivity() != null) {
						createDeviceDialog(measureActivity.getDeviceNames());
					}
					startStateTimer();
					startBlinkTimer();
				}
			};

			statusDialog = new ConfirmDialog(measureActivity, 1, dialogListener, title, message,
					getString(R.string.reconnect), getString(R.string.action_exitmeasure)).create();
		}

	}

	private void showErrorDialog(String title, String message) {
		errorsSuppressed = true;
		cancelTimers();
		// Cancelling still happens when finishing, but no new dialog is built.
		if (measureActivity.isFinishing()) {
			return;
		}
		if (statusDialog != null) {
			statusDialog.dismiss();
			statusDialog = null;
		}
		showConnectDialog(title, message);
		statusDialog.show();
	}

	/*************** Event Responder ***************/
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case com.sellarel.widget.R.id.actionbar_left:

			handleBack();

			break;
		case com.sellarel.mchat.R.id.actionbar_right:

			// Extras are set on the proxy before the manual input screen opens.
			measureActivity.getMeasureProxy().putExtra("key_measuretype", "input");
			measureActivity.getMeasureProxy().putExtra("key_measure_entry_to_result_detail", false);
			measureActivity.getMeasureProxy().putExtra("key_neither_two_entry_nor_single_entry", true);
			measureActivity.getMeasureProxy().putExtra("bbt_is_show_section_selector", true);
			measureActivity.getMeasureProxy().putExtra("need_to_record", true);
			measureActivity.showInputFragment(null);
			break;
		case com.sellarel.mchat.R.id.ll_action_title:
			measureActivity.switchUser();
			break;
		case R.id.tv_user_guide:
			measureActivity.getMeasureProxy().openPictureGuide(getActivity());
			break;
		}
	}

	/*************** Implemented Method ***************/
	@Override
	public void handleDeviceMessage(Message msg) {

		switch (msg.what) {
		case 514:
			FrameworkLog.logDebug(TAG, "msg->arg1:" + msg.arg1 + " arg2:"
					+ msg.arg2 + " obj:" + msg.obj);
			// An arg1 of -1 is only logged.
			if (msg.arg1 == -1) {
				return;
			}
			// Drops the low four bits: an arg2 of 0x25 gives 2 and opens the measure screen, while
			// 0x0F gives 0 and shows the not-measuring dialog.
			int arg2 = msg.arg2 >> 4;
			if (arg2 != 0) {
				measureActivity.showMeasureFragment(null);
			} else {
				showNotMeasuringDialog();
			}
			break;

		case 513:
			showOpenDeviceHint();
			break;

		case 512:

			// Codes 1002 and any unlisted code do nothing.
			switch (msg.arg1) {
			case 1002:
				break;

			case 1014:
				showDisconnectError();
				break;

			case 1011:
				showOpenDeviceHint();
				break;
			case 1015:
				restartMeasure();
				break;
			case 1013:
				showConnectFailure();
				break;
			case 1012:
				cancelTimers(); // connected: the thermometer's status (514) opens the measuring step
				break;
			case 1006:
				showNoDeviceFound();
				break;
			}
			break;

		case 257:
			refreshDeviceList();
			break;
		case 256:
			showDeviceList();
			break;
		case 258:
			dismissDeviceDialog();
			break;
		}
	}

    /**
     * 没有正在测量状态弹框
     */
    private void showNotMeasuringDialog() {
        // Its only button stops the timers, closes the dialog and finishes the activity.
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_bbt_not_measuring_state, null);
        final Dialog dialog = new AlertDialog.Builder(getActivity()).setView(inflate).create();
        inflate.findViewById(com.sellarel.mchat.R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelTimers();
                dialog.dismiss();
                measureActivity.finish();
            }
        });
        dialog.show();
    }

	// 重新开始测量
	private void restartMeasure() {

		// The measure fragment opens only when connectStatus is 2 or 3.
		if (measureActivity.bluetoothState == 2 || measureActivity.bluetoothState == 3) {
			measureActivity.showMeasureFragment(null);
		}

	}

	/** 隐藏设备 Dialog */
	private void dismissDeviceDialog() {
		if (deviceDialog != null) {
			deviceDialog.dismiss();
			// Nulling makes the next showDeviceList build a new dialog instead of refreshing this
			// one.
			deviceDialog = null;
		}

	}

	/** 刷新设备列表 */
	private void refreshDeviceList() {
		// Re-reads the names from the host and replaces the adapter's list in place; it needs
		// deviceAdapter from an earlier createDeviceDialog and shows the stored dialog only when
		// it exists and is hidden.
		devices = measureActivity.getDeviceNames();
		deviceAdapter.devices.clear();
		deviceAdapter.devices.addAll(Arrays.asList(devices));
		deviceListView.setAdapter(deviceAdapter);
		deviceAdapter.notifyDataSetChanged();

		deviceListView.invalidate();

		if (deviceDialog != null && !deviceDialog.isShowing())
			deviceDialog.show();
	}

	/** 显示设备列表 */
	private void showDeviceList() {
		inflater = (LayoutInflater) measureActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh list view is inflated on every call, so a newly built dialog uses this view.
		dialogView = inflater.inflate(R.layout.dialog_list, null);
		deviceListView = (ListView) dialogView.findViewById(R.id.device_list);

		if (deviceDialog != null) {

			refreshDeviceList();
		} else {
			devices = measureActivity.getDeviceNames();

			deviceDialog = createDeviceDialog(devices);
			deviceDialog.show();
		}

	}

	@Override
	public void handleBack() {
		measureActivity.finish();
	}

	private void showConnectFailure() {
		if (!errorsSuppressed) {
			showErrorDialog(getString(R.string.bluetooth_connection_failure), getString(R.string.bluetooth_connection_mistakes));
		}
	}

	private void showDisconnectError() {
		// Unlike the other error helpers, this one is also skipped while the host state is 0 or 3.
		if (measureActivity.bluetoothState != 0
				&& measureActivity.bluetoothState != 3
				&& !errorsSuppressed) {
			showErrorDialog(getString(R.string.bluetooth_connection_error), getString(R.string.bluetooth_disconnect));
		}
	}

	private void showNoDeviceFound() {
		if (!errorsSuppressed) {
			showErrorDialog(getString(R.string.not_find_device), getString(R.string.bluetooth_no_fond_device));
		}
	}

	private void showDeviceNotSupported() {
		ConfirmDialogListener dialogListener = new ConfirmDialogListener() {
			@Override
			public void onCancel() {

			}

			@Override
			public void onConfirm() {
				statusDialog.dismiss();
				measureActivity.finish();
			}
		};

		// Replaces statusDialog with a single-button dialog whose confirm closes it and finishes
		// the activity; its cancel does nothing, and errorsSuppressed is left unchanged.
		statusDialog = new ConfirmDialog(measureActivity, 0, dialogListener, getString(R.string.device_not_support),
				getString(R.string.device_not_support_details), getString(com.sellarel.subscribe.R.string.public_submit), null).create();
		statusDialog.show();
	}

	private void handleStatus() {
		FrameworkLog.logWarn("dev", "获取的状态------->" + measureActivity.bluetoothState);
		// States with no case, such as 1, change nothing.
		switch (measureActivity.bluetoothState) {
		case -1:
			showConnectFailure();
			break;
		case 3:
			showOpenDeviceHint();
			break;
		case 4:
			showDisconnectError();
			break;
		case 2:
			cancelTimers(); // connected: the thermometer's status (514) opens the measuring step
			break;
		case 5:
			showNoDeviceFound();
			break;
		case 6:
			showDeviceNotSupported();
			break;
		}
	}

	// 打开设备提醒
	@SuppressLint("NewApi")
	private void showOpenDeviceHint() {
		// Stops the state and blink timers and cycles the three connection images instead.
		cancelTimers();
		startAnimTimer();
		statusView.setText(R.string.measure_connect_open_device_in);
	}

	// 重新连接
	private void reconnect() {
		cancelTimers();
		measureActivity.connectDevice();
	}

	// 动画绘制线程
	private void startAnimTimer() {
		if (animTimer == null) {
			animTimer = new Timer();
		}
		if (animTask == null) {
			animTask = new TimerTask() {
				public void run() {
					Message msg = new Message();
					msg.what = animFrame;
					handler.sendMessage(msg);
					if (animFrame == 2) {
						animFrame = -1;
					}
					// Traced from 0: posts 0, 1, then 2, whereupon -1 plus one restarts the cycle
					// at 0.
					animFrame++;
				}
			};
		}
		animTimer.schedule(animTask, 0L, 800L);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				connectFlagImage
						.setImageResource(R.drawable.guideview_connection_01);
				break;
			case 1:
				connectFlagImage
						.setImageResource(R.drawable.guideview_connection_02);
				break;
			case 2:
				connectFlagImage
						.setImageResource(R.drawable.guideview_connection_03);
				break;
			case 5:
			}
		}
	};

	/**
	 * Each call makes a new adapter, points deviceListView at it and wraps the current dialogView
	 * in a new dialog, which the adapter also receives.
	 */
	public Dialog createDeviceDialog(String[] devices) {
		deviceAdapter = new ShowDeviceAdapter(measureActivity);
		deviceAdapter.setDeviceName("mCloud-T");
		deviceAdapter.devices.addAll(Arrays.asList(devices));

		deviceListView.setAdapter(deviceAdapter);

		deviceAdapter.notifyDataSetChanged();

		AlertDialog dialog = new AlertDialog.Builder(measureActivity)
				.setTitle(R.string.use_device_select).setView(dialogView)
				.create();

		deviceAdapter.setDialog(dialog);
		dialog.setCanceledOnTouchOutside(true);
		// 取消选择设备时直接关闭测量界面
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				measureActivity.finish();
			}
		});

		return dialog;
	}

}
