/*
 * Runs the basal thermometer measurement screen. Device callbacks enter handleDeviceMessage, which
 * passes command messages to handleCommand; that method either updates the history-import button
 * directly or posts numbered messages to the handler, which drives the live reading, the progress
 * ring and the dialogs. Reading messages carry the value text and a countdown, and when the
 * countdown is 0 the device is disconnected and code 1 is posted 1.2 seconds later to hand
 * temperature and deviceId to the activity. The paths share the dialog field, the errorShown flag
 * that mutes later alerts, and the timer that onStart restarts and the stop paths cancel.
 */
package com.sellarel.cloud.measure.basebodytemperature;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.account.AccountPreferences;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.util.WakeLockHelper;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.basebodytemperature.beans.TemperatureListItem;
import com.sellarel.cloud.measure.basebodytemperature.event.HistoryTemperatureEvent;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.mcloud.data.bean.java.CloudDevice;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.AnnularProgressBar;
import com.sellarel.widget.ConfirmDialog;
import com.sellarel.widget.ConfirmDialog.ConfirmDialogListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Measurement screen for the basal body thermometer. Device callbacks arrive in handleDeviceMessage and
 * are passed to the handler below, which updates the UI. Only one dialog is held at a time, in
 * dialog.
 */
public class BbtMeasureFragment extends MeasureBaseFragment implements View.OnClickListener {

	private static final String TAG = "d";

	private View rootView, divider;
	private AnnularProgressBar progressBar;
	private TextView loadTextView, loadCountView;
	private TextView valueView;
	private TextView detectingView;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Last reading text, written by handler code 1 just before showResult sends it to the
	 * activity.
	 */
	private String temperature;
	/**
	 * Set only by a cmd 1 message, and used both in the result bundle and as the key for the
	 * stored long that filters imported history.
	 */
	private String deviceId;
	private CloudDevice device;
	/**
	 * Filled through the EventBus round trip in onEventHistoryTemperature, not directly by
	 * handleCommand; stays null until a cmd 5 message yields at least one item.
	 */
	private ArrayList<TemperatureListItem> historyItems;
	private MeasureActivity activity;
	private AccountPreferences accountManager;

	private Dialog dialog;

	/**
	 * Bound to the looper of the thread that constructs the fragment, so view updates posted from
	 * handleCommand run there. Codes not listed, including the timer's code 3, fall to default and
	 * do nothing.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Posted 1200 ms after a reading whose countdown is 0, so the final value stays on
			// screen briefly before the result screen replaces it.
			case 1:
				temperature = (String) msg.obj;
				showResult();
				break;
			// Posted when a cmd 2 message carries state -1; showSubmitDialog finishes the activity
			// on confirm.
			case 18:
				showSubmitDialog("测量异常", "体温计异常，请尝试更换体温计");
				break;
			case 5:
				String temperatureValue = (String) msg.obj;
				Float value = null;
				// A non-numeric value leaves value null, which the next check treats like a
				// reading below 32.
				try {
					value = Float.valueOf(temperatureValue);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Ranges: null or below 32 shows the no-value text and hides detectingView, above
				// 41 stops everything, and 32 to 41 inclusive is displayed. For example 36.7 is
				// shown and 41.5 raises the dialog.
				if (value == null || value.compareTo(32f) < 0) {
					valueView.setText(getString(R.string.no_value));
					detectingView.setVisibility(View.INVISIBLE);
				} else if (value.compareTo(41f) > 0) {
					// Above 41 the timer and the measurement are stopped before the high-temperature
					// dialog appears. Confirming that dialog ends the activity.
					cancelTimer();
					onMeasureStop();
					activity.disconnect();
					// Built with no cancel text; confirm finishes the activity and cancel does
					// nothing. It replaces whatever dialog was held.
					dialog = new ConfirmDialog(activity, 0, new ConfirmDialogListener() {

						@Override
						public void onConfirm() {
							dialog.dismiss();
							activity.finish();
						}

						@Override
						public void onCancel() {
						}

					}, getString(R.string.temperature_high),
							getString(R.string.bbt_measure_temperature_higher),
							getString(com.sellarel.mchat.R.string.action_confirm),
							null).build();
					dialog.show();
				} else {
					valueView.setText((String) msg.obj);
					detectingView.setVisibility(View.VISIBLE);
					// The ring counts up as the countdown falls: arg1 120 gives 60 of the 180 set
					// in onCreateView, and arg1 0 fills it.
					progressBar.setProgress(180 - msg.arg1);
				}
				break;
			case 2:
				// Once any alert has set errorShown the timeout alert is skipped until the retry
				// dialog clears the flag.
				if (!errorShown)
					showAlert(CloudApplication
							.getInstance()
							.getApplicationContext()
							.getString(R.string.measure_time_out_title),
							CloudApplication.getInstance()
									.getApplicationContext()
									.getString(R.string.measure_time_out),
							CloudApplication.getInstance()
									.getApplicationContext()
									.getString(R.string.alert_restart));
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Set by the disconnect alert; the retry dialog reads it to choose between restartMeasure and
	 * a plain reconnect.
	 */
	private boolean bluetoothDisconnected = false;

	/**
	 * On a return from the background Android calls onStart before onResume, so this is still true
	 * from the last onPause and onStart skips both its branches; they run on the first start only.
	 */
	private boolean paused = false;
	/**
	 * Set when a cmd 2 detail has more than one semicolon field, cleared by any command other than
	 * 1, 2 or 5.
	 */
	private boolean hasMultipleRecords = false;
	/**
	 * Set by showAlert and cleared only by the retry dialog's reconnect path; while set, the
	 * disconnect and timeout alerts are muted.
	 */
	private boolean errorShown = false;
	private RelativeLayout loadingLayout;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		accountManager = AccountPreferences.getInstance();
		accountManager.setAccount(AccountProxy.getInstance()
				.getCurrentAccount());
		// The host must be a MeasureActivity; the cast throws otherwise. The device is taken once
		// here and reused by every reconnect.
		this.activity = (MeasureActivity) activity;
		this.device = this.activity.getDevice();

		// The guard keeps a second attach from registering twice, which EventBus rejects.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	protected void onVisible() {

		// Replaces the action bar with a custom view whose left button routes through onClick to
		// handleBack.
		ActionBar actionBar = activity.getSupportActionBar();
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		// inflate custom_actionbar
		View actionBarView = LayoutInflater.from(getActivity()).inflate(
				com.sellarel.profile.R.layout.custom_actionbar_with_image, null);
		TextView title = (TextView) actionBarView
				.findViewById(com.sellarel.profile.R.id.actionbar_title);

		if (activity.getContactPerson() != null)
			title.setText(activity.getContactPerson().getDisplayName());

		ImageButton actionbar_left = (ImageButton) actionBarView
				.findViewById(com.sellarel.widget.R.id.actionbar_left);
		actionbar_left.setImageResource(R.drawable.personalinformationview_ic_cancel);
		actionbar_left.setOnClickListener(this);

		actionBar.setCustomView(actionBarView, layoutParams);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(
				R.layout.fragment_base_body_temperature_measure, container,
				false);
		progressBar = (AnnularProgressBar) rootView
				.findViewById(R.id.apb_progress);
		// 180 is the scale of the countdown carried in arg1 of code 5 messages.
		progressBar.setMax(180);
		progressBar.setProgress(0);
		loadTextView = (TextView) rootView.findViewById(R.id.tv_load);
		loadCountView = (TextView) rootView.findViewById(R.id.tv_load_count);
		valueView = (TextView) rootView.findViewById(com.sellarel.profile.R.id.tv_value);
		detectingView = (TextView) rootView.findViewById(R.id.tv_detecting);
		divider = rootView.findViewById(R.id.v_fbbtm_divider);
		loadingLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_fbbtm_data_loading);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		progressBar.setProgressListener(progressListener);
		loadTextView.setOnClickListener(this);

		// 非本人测量时隐藏历史记录导入
		boolean isContactSelf = activity.getContactPerson().isContactSelf(
				AccountProxy.getInstance().getCurrentAccount());

		// Import is offered only when the contact is the current account; otherwise the loading
		// row and its divider are removed from layout.
		if (!isContactSelf) {
			loadingLayout.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		} else {
			loadingLayout.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
		}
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
	public void onStart() {
		super.onStart();
		WakeLockHelper.acquireWakeLock();
		// Cancelling first is required, since startTimer cannot reschedule a cancelled Timer or an
		// already scheduled task.
		cancelTimer();
		startTimer();

		// With several records pending the result screen opens at once; otherwise the device is
		// connected and measuring starts.
		if (!paused && hasMultipleRecords) {
			showResult();
		} else if (!paused) {
			onDeviceDisconnected(device);
		}
	}

	@Override
	protected void onDeviceDisconnected(CloudDevice device) {
		// Connect precedes startMeasure; the retry dialog reuses this method to reconnect.
		activity.connectDevice();
		activity.startMeasure();
	}

	@Override
	public void onDestroyView() {
		// Undoes the onAttach registration, so no history events reach this fragment after its
		// view is gone.
		EventBus.getDefault().unregister(this);
		WakeLockHelper.releaseWakeLock();
		// started again in onStart if the view comes back
		cancelTimer();
		if (dialog != null)
			dialog.dismiss();
		super.onDestroyView();
	}

	private void showResult() {
		cancelTimer();

		Bundle arguments = new Bundle();
		// Values travel under the keys exactly as written here, including the spelling of the
		// temperature key.
		arguments.putString("temperatue", temperature);
		arguments.putString("device_id", deviceId);
		activity.showResult(arguments);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_load:
			// A visible detectingView means a reading in the 32–41 range is showing, so the user
			// must confirm stopping before the list opens.
			if (detectingView.getVisibility() == View.VISIBLE)
				showLoadDialog();
			else
				activity.showFragment(FragmentTemperatureList.newInstance(historyItems,
						deviceId));
			break;
		case com.sellarel.widget.R.id.actionbar_left:
			handleBack();
			break;
		default:
			break;
		}
	}

	private void showLoadDialog() {
		View dialogView = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_bbt_load, null);
		final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.setView(dialogView).create();
		dialogView.findViewById(com.sellarel.mchat.R.id.tv_cancel)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
		dialogView.findViewById(com.sellarel.mchat.R.id.tv_confirm)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						// Stops the timer and the measurement before switching, so no further
						// readings update this screen. historyItems may still be null here if no
						// history event arrived.
						cancelTimer();
						onMeasureStop();
						activity.showFragment(FragmentTemperatureList.newInstance(
								historyItems, deviceId));
					}
				});
		alertDialog.show();
	}

	@Override
	public void handleDeviceMessage(Message msg) {

		FrameworkLog.logVerbose(TAG, ">>>BBTMeasureFragment--->handleMessage");

		// Messages can still arrive while the fragment is not added. They are dropped here.
		if (!this.isAdded()) {
			return;
		}

		switch (msg.what) {
		// Only sub-code 1014 of code 512 is acted on; other sub-codes are ignored.
		case 512:
			int subCode = msg.arg1;
			switch (subCode) {

			case 1014:

				showDisconnectAlert();
				break;

			}
			break;
		case 514:

			// For code 514, arg1 is the command, arg2 its state and obj the detail text passed to
			// handleCommand.
			int cmd = msg.arg1;
			int state = msg.arg2;
			String detail = (String) msg.obj;

			FrameworkLog.logDebug("robot", "receive cmd:" + cmd + ", state:"
					+ state + ",detail:" + detail);

			handleCommand(cmd, state, detail);

			break;
		default:
			break;
		}
	}

	private void handleCommand(final int cmd, final int state,
			final String detail) {
		// Command 1 carries the device id, which cmd 5 later needs for its stored-long lookup.
		if (cmd == 1) {
			deviceId = detail;
		}

		else if (cmd == 2) {
			if (state == -1) {
				Message m = handler.obtainMessage(18);
				handler.sendMessage(m);

				return;
			}

			// Detail is semicolon-separated: the first field holds the reading, a second field
			// marks multiple records, and a fourth holds the countdown.
			String[] list = detail.split(";");
			if (list.length > 1) {
				hasMultipleRecords = true;
			}

			// Drops the last character of the first field, so a five-character field keeps four.
			String value = list[0].substring(0, list[0].length() - 1);
			Message m = handler.obtainMessage(5);
			// With fewer than four fields arg1 stays 0, so the reading is treated as final and the
			// result step is scheduled.
			if (list.length >= 4)
				m.arg1 = Integer.parseInt(list[3]);
			m.obj = value;
			handler.sendMessage(m);
			// Countdown 0 ends the measurement: the device is disconnected and code 1 carries the
			// same value 1200 ms later.
			if (m.arg1 == 0) {
				activity.disconnect();
				Message msg4 = handler.obtainMessage(1);
				msg4.arg1 = 0;
				msg4.obj = value;
				handler.sendMessageDelayed(msg4, 1200);
			}
		} else if (cmd == 5) {
			// These branches change views directly instead of posting to the handler.
			if (detail.equals("no data")) {
				loadCountView.setText(R.string.bbt_measure_no_new_record);
				loadTextView
						.setBackgroundResource(R.drawable.shape_gray_solid_rounded_rectangle);
				loadTextView.setClickable(false);
			} else {
				// History records are space-separated and parsed into items, then removeBefore
				// filters them against the long stored under deviceId.
				String[] list = detail.split(" ");
				ArrayList<TemperatureListItem> items = TemperatureListItem
						.parseList(list);
				TemperatureListItem.removeBefore(items, accountManager
						.getLong(deviceId).longValue());
				if (items.size() == 0) {
					loadCountView.setText(R.string.bbt_measure_no_new_record);
					loadTextView
							.setBackgroundResource(R.drawable.shape_gray_solid_rounded_rectangle);
					loadTextView.setClickable(false);
				} else {
					loadCountView.setText(String.format(
							getString(R.string.bbt_measure_new_record),
							items.size()));
					loadTextView
							.setBackgroundResource(R.drawable.shape_cloud_solid_rounded_rectangle);
					loadTextView.setClickable(true);
					// The posted event comes back to onEventHistoryTemperature, which is how
					// historyItems is filled for the list screen.
					EventBus.getDefault().post(new HistoryTemperatureEvent(items));
				}
			}
		} else {
			hasMultipleRecords = false;
		}

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventHistoryTemperature(HistoryTemperatureEvent event) {
		this.historyItems = event.items;
	}

	private void showDisconnectAlert() {
		bluetoothDisconnected = true;
		// Muted while errorShown is set; showAlert also skips the dialog when the fragment is not
		// visible.
		if (!errorShown)
			showAlert(getString(R.string.bluetooth_connection_error),
					getString(R.string.bluetooth_disconnect),
					getString(R.string.reconnect));
	}

	/**
	 * Confirm only dismisses; cancel also finishes the activity.
	 */
	ConfirmDialogListener dismissListener = new ConfirmDialogListener() {

		@Override
		public void onConfirm() {
			dialog.dismiss();
		}

		@Override
		public void onCancel() {
			dialog.dismiss();
			activity.finish();
		}

	};

	/**
	 * Confirm dismisses and finishes; cancel does nothing, matching dialogs built with no cancel
	 * text.
	 */
	ConfirmDialogListener finishListener = new ConfirmDialogListener() {

		@Override
		public void onConfirm() {
			dialog.dismiss();
			activity.finish();
		}

		@Override
		public void onCancel() {

		}

	};

	/**
	 * Confirm restarts the measurement without dismissing; cancel dismisses and finishes.
	 */
	ConfirmDialogListener retryListener = new ConfirmDialogListener() {

		@Override
		public void onConfirm() {
			activity.restartMeasure((Bundle) null);
		}

		@Override
		public void onCancel() {
			dialog.dismiss();
			activity.finish();
		}

	};

	/**
	 * Progress changes are not acted on.
	 */
	AnnularProgressBar.ProgressListener progressListener = new AnnularProgressBar.ProgressListener() {

		@Override
		public void onProgressChanged(int max, int progress, float percent) {

		}
	};

	private void showAlert(String title, String message, String button) {
		// When the fragment is not visible nothing is marked, so a later alert can still show.
		if (!isVisible()) {
			return;
		} else {

			// errorShown and the timer stop take effect even if the activity check below then
			// returns without a dialog.
			errorShown = true;
			cancelTimer();
			if (activity == null)
				return;
			if (!activity.isActive)
				return;
			// The dialog field is never set back to null in this class, so once any dialog exists
			// this shows that one instead of building a retry dialog.
			if (dialog == null)
				showRetryDialog(title, message, button);
			dialog.show();
		}
	}

	/**
	 * Builds but does not show; showAlert shows it. It has a button and an exit-measure cancel
	 * button.
	 */
	private void showRetryDialog(String title, String message, String button) {
		if (dialog != null)
			return;
		ConfirmDialogListener listener = new ConfirmDialogListener() {

			@Override
			public void onConfirm() {
				dialog.dismiss();
				// After a Bluetooth drop the whole measurement restarts; otherwise the timer, the
				// flags and the connection are restored in place.
				if (bluetoothDisconnected)
					activity.restartMeasure((Bundle) null);
				else {
					startTimer();
					bluetoothDisconnected = false;
					errorShown = false;
					onDeviceDisconnected(device);
				}
			}

			@Override
			public void onCancel() {
				dialog.dismiss();
				activity.finish();
			}

		};

		dialog = new ConfirmDialog(activity, 1, listener, title, message,
				button, getString(R.string.action_exitmeasure)).build();
	}

	private void showSubmitDialog(String title, String message) {
		// A dialog that is already showing wins; a dismissed one is replaced.
		if (dialog != null && dialog.isShowing())
			return;
		dialog = new ConfirmDialog(activity, 0, finishListener, title, message,
				getString(com.sellarel.subscribe.R.string.public_submit), null)
				.build();
		dialog.show();
	}

	/** 启动定时器，每800毫秒向handler发送一次消息 */
	private void startTimer() {
		// Call cancelTimer first. A cancelled Timer or an already scheduled TimerTask cannot
		// be scheduled again.
		if (timer == null)
			timer = new Timer();
		if (timerTask == null) {
			timerTask = new TimerTask() {

				@Override
				public void run() {
					Message message = new Message();
					message.what = 3;
					handler.sendMessage(message);
				}

			};
		}
		// First tick at once, then every 800 ms, each posting code 3 to the handler.
		timer.schedule(timerTask, 0, 800);
	}

	/**
	 * Cancels and nulls both the timer and the task so the next startTimer builds fresh ones.
	 */
	private void cancelTimer() {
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
	 * 子类复写并处理返回重置流程
	 */
	@Override
	public void handleBack() {
		// The back button and the action bar's left button both end the measurement through the
		// activity.
		activity.finishMeasure();
	}

}
