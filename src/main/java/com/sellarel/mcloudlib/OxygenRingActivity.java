/*
 * Runs a control screen for a ring-type device through a BluetoothSearcher, and the searcher
 * reports back through onMessage. Each button sends one command type and shows its bytes in hex.
 * ORData holds the user settings and builds the setting commands from them. A finished search
 * connects to the device with the highest RSSI. Starting a measurement sets measuring and posts
 * message 123 to uiHandler, which resends the instant-data request every second until measuring is
 * cleared or finish removes pending messages. Trend history is fetched as a chain, where each
 * qualifying reply posts message 1 to request the next block.
 */
package com.sellarel.mcloudlib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sellarel.mcloud.background.oxygenring.ORData;
import com.sellarel.mcloud.background.util.BluetoothUtils;
import com.sellarel.mcloud.background.util.IOUtils;
import com.sellarel.mcloud.background.pedometer.LogDataSave;
import com.sellarel.mcloud.background.util.LogFile;
import com.sellarel.mcloud.rafy.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OxygenRingActivity extends BaseActivity {
	private BluetoothSearcher ringController = new BluetoothSearcher(this);
	private boolean killOnDestroy = false;
	/**
	 * Set to select-only in onCreate. It receives the service ready and closed events and
	 * refreshes its list on message 513 when autoConnect is off.
	 */
	private DeviceListDialog connector = new DeviceListDialog(this,
			ringController);
	private Context activityContext;
	private TextView hexView;
	private TextView logView;
	private TextView statusView;
	private EditText inputEditText;
	private Button queryButton;
	private Button cacheButton;
	private Button terminalTimeButton;
	private Button blackTimeButton;
	private Button measureStartButton;
	private Button historyButton;
	private Button measureStopButton;
	private Button userInfoButton;
	private String logBuffer = "";
	/**
	 * Reset to false on every 512 state message and set to true only for codes 1007, 1014 and
	 * 1006. A click on statusView reopens the default device only while this is true.
	 */
	private boolean disconnected = false;
	private LogFile logFile = new LogFile();
	private boolean autoConnect = false;
	/**
	 * Compared against the id passed to showSettingDialog to pick which layout and setup method to
	 * use.
	 */
	private int userInfoDialogId = 0;
	private int blackTimeDialogId = 1;
	private int trendDialogId = 2;
	/**
	 * Indexed by ORData.getSex(), so that value must be 0 or 1. The sex listener writes back 0 for
	 * the first id and 1 for the second, which keeps the pair consistent.
	 */
	private int[] SexRadioId = { R.id.bs_select_all,
			R.id.bs_select_before_breakfast };
	private int defaultSexIndex = 0;
	private TextView appBarView;
	/**
	 * Read by the 123 handler to decide whether to post the next poll. The start button sets it,
	 * and the stop button and finish clear it.
	 */
	private boolean measuring = false;
	private List<Integer> rssiList = new ArrayList<Integer>();

	/**
	 * Must run before bindClickListeners, which dereferences every view found here.
	 */
	private void initViews() {
		hexView = (TextView) findViewById(R.id.CTRL);
		logView = (TextView) findViewById(R.id.SHIFT);
		statusView = (TextView) findViewById(com.sellarel.mchat.R.id.action_bar_title);
		appBarView = (TextView) findViewById(R.id.abl_app_bar_layout);
		inputEditText = (EditText) findViewById(com.sellarel.mchat.R.id.about_content);

		cacheButton = (Button) findViewById(com.sellarel.subscribe.R.id.baby_birthday_picker);
		queryButton = (Button) findViewById(R.id.about_logo);
		terminalTimeButton = (Button) findViewById(com.sellarel.mchat.R.id.back);
		blackTimeButton = (Button) findViewById(R.id.backgroundLayout);
		userInfoButton = (Button) findViewById(com.sellarel.mchat.R.id.backport_numberpicker);
		measureStartButton = (Button) findViewById(com.sellarel.mchat.R.id.backport_numberpicker_end);
		historyButton = (Button) findViewById(com.sellarel.mchat.R.id.backport_numberpicker_left);
		measureStopButton = (Button) findViewById(com.sellarel.mchat.R.id.backport_numberpicker_right);
		initExtras();
	}

	/**
	 * Called when the state code 1012 arrives. Only these five buttons are touched; the cache,
	 * history and stop buttons keep their existing enabled state.
	 */
	private void enableButtons() {
		Button focusBtn[] = { queryButton, terminalTimeButton, blackTimeButton,
				userInfoButton, measureStartButton };
		for (Button focus : focusBtn)
			focus.setEnabled(true);
	}

	/**
	 * One shared listener dispatches on view id. A click on hexView reaches the default branch and
	 * does nothing.
	 */
	private void bindClickListeners() {
		View.OnClickListener listener = new ControlClickListener();
		cacheButton.setOnClickListener(listener);
		queryButton.setOnClickListener(listener);
		terminalTimeButton.setOnClickListener(listener);
		blackTimeButton.setOnClickListener(listener);
		userInfoButton.setOnClickListener(listener);
		measureStartButton.setOnClickListener(listener);
		historyButton.setOnClickListener(listener);
		measureStopButton.setOnClickListener(listener);
		statusView.setOnClickListener(listener);
		hexView.setOnClickListener(listener);
	}

	final class ControlClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			switch (viewId) {
			case com.sellarel.subscribe.R.id.baby_birthday_picker:
				// Each command case clears the display first, so hexView shows only the bytes of
				// the command just sent and the log starts empty.
				clearDisplay();
				ringController.sendCommandType4();
				hexView.setText(IOUtils
						.bytesToHexString(BluetoothUtils.MEASURE_CMD_CACHE));
				break;
			case com.sellarel.mchat.R.id.back:
				clearDisplay();
				// The terminal-time command is built by ORData, so its bytes come from its getter
				// rather than from a constant.
				ringController.sendCommandType6d();
				hexView.setText(IOUtils.bytesToHexString(ORData.getInstance()
						.getSetTermainalTimeCmd()));
				break;
			case R.id.backgroundLayout:
				clearDisplay();
				showSettingDialog(blackTimeDialogId);
				break;
			case com.sellarel.mchat.R.id.backport_numberpicker:
				clearDisplay();
				showSettingDialog(userInfoDialogId);
				break;
			case com.sellarel.mchat.R.id.backport_numberpicker_end:
				clearDisplay();
				// The first instant-data request goes out at once. Message 123 then repeats it
				// after 1000 ms.
				ringController.sendCommandType2c();
				hexView.setText(IOUtils
						.bytesToHexString(BluetoothUtils.MEASURE_CMD_INSTANCE_DATA));
				measuring = true;
				uiHandler.sendEmptyMessageDelayed(123, 1000);
				break;
			case com.sellarel.mchat.R.id.backport_numberpicker_left:
				// The writer is released and the type set to CUMULATION before the request, so
				// replies are handled as cumulative history and not as trend history.
				HistoryWriter.getInstance().release();
				clearDisplay();
				ORData.getInstance().setHistoryType(ORData.CUMULATION);
				ringController.sendCommandType3c();
				hexView.setText(IOUtils
						.bytesToHexString(BluetoothUtils.MEASURE_CMD_HISTORY_DATA_CUMULATION));
				break;
			case com.sellarel.mchat.R.id.backport_numberpicker_right:
				// Only the flag is cleared. A 123 message already queued still sends one more
				// request, but it does not post another.
				measuring = false;
				break;
			case R.id.about_logo:
				clearDisplay();
				ringController.sendCommandType2();
				hexView.setText(IOUtils
						.bytesToHexString(BluetoothUtils.MEASURE_CMD_RING_QUERY_TERMINAL));
				break;
			case com.sellarel.mchat.R.id.action_bar_title:
				if (disconnected)
					ringController.openDefaultDevice();
				break;
			default:
				break;
			}
		}
	}

	private void clearDisplay() {
		hexView.setText("");
		logView.setText("");
		appBarView.setText("");
		logBuffer = "";
	}

	/**
	 * The dialog is shown before its content is set, so any other id leaves an empty dialog with
	 * no title. The user-info id is wired by setupUserInfoDialog, and the black-time id by
	 * setupBlackTimeDialog.
	 */
	private void showSettingDialog(int dialogId) {
		final LayoutInflater inflater = LayoutInflater.from(this);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		if (dialogId == userInfoDialogId) {
			final LinearLayout layout = (LinearLayout) inflater.inflate(
					R.layout.bench_oxygen_ring_user, null);
			dialog.getWindow().setContentView(layout);
			setupUserInfoDialog(layout, dialog);
		} else if (dialogId == blackTimeDialogId) {
			final LinearLayout layout = (LinearLayout) inflater.inflate(
					R.layout.bench_oxygen_ring_black_time, null);
			dialog.getWindow().setContentView(layout);

			setupBlackTimeDialog(layout, dialog);
		}
	}

	/**
	 * Wires the black-time dialog. A parse failure returns early, which leaves the dialog open and
	 * ORData unchanged, for example with "" or "12a".
	 */
	private void setupBlackTimeDialog(final LinearLayout layout,
			final Dialog dialog) {
		final EditText blackTimeEdit = (EditText) layout
				.findViewById(R.id.bt_cancel);
		Button cancelButton = (Button) layout
				.findViewById(R.id.bs_history_trend_list);
		Button okButton = (Button) layout
				.findViewById(R.id.bs_history_trend_recent_chart);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int blackTime;
				try {
					blackTime = parseInput(blackTimeEdit.getText().toString());
				} catch (NumberFormatException e) {
					return;
				}
				// The value is stored before getSetBlackTimeCmd is called, so the shown bytes
				// reflect the new black time.
				ORData.getInstance().setBlackTime(blackTime);
				dialog.dismiss();
				hexView.setText(IOUtils.bytesToHexString(ORData.getInstance()
						.getSetBlackTimeCmd()));
				ringController.sendCommandType7b();
			}
		});
	}

	private void setupUserInfoDialog(final LinearLayout layout,
			final Dialog dialog) {
		final EditText ageEdit = (EditText) layout
				.findViewById(R.id.bs_select_before_dinner);
		final EditText heightEdit = (EditText) layout
				.findViewById(R.id.bs_select_before_lunch);
		final EditText weightEdit = (EditText) layout
				.findViewById(com.sellarel.mchat.R.id.btFwdSend);
		final EditText stepEdit = (EditText) layout.findViewById(com.sellarel.mchat.R.id.bt_recharge);
		final EditText goalStepEdit = (EditText) layout
				.findViewById(R.id.bt_result_flag_iv);
		final EditText boDoorEdit = (EditText) layout.findViewById(R.id.bt_sure);
		final EditText maxPulseEdit = (EditText) layout.findViewById(R.id.btn1);
		final EditText minPulseEdit = (EditText) layout.findViewById(R.id.btn3);
		final RadioGroup sexRadio = (RadioGroup) layout
				.findViewById(R.id.bs_select_after_lunch);
		// Every field is prefilled from ORData, so pressing OK without edits resends the current
		// settings.
		ageEdit.setText(String.valueOf(ORData.getInstance().getAge()));
		heightEdit.setText(String.valueOf(ORData.getInstance().getHeight()));
		weightEdit.setText(String.valueOf(ORData.getInstance().getWeight()));
		stepEdit.setText(String.valueOf(ORData.getInstance().getStep()));
		goalStepEdit.setText(String.valueOf(ORData.getInstance().getGoalStep()));
		boDoorEdit.setText(String.valueOf(ORData.getInstance().getBODoor()));
		maxPulseEdit.setText(String.valueOf(ORData.getInstance()
				.getMaxPulseDoor()));
		minPulseEdit.setText(String.valueOf(ORData.getInstance()
				.getMinPulseDoor()));
		sexRadio.check(SexRadioId[ORData.getInstance().getSex()]);
		Button cancelButton = (Button) layout
				.findViewById(R.id.bs_history_trend_list);
		Button okButton = (Button) layout
				.findViewById(R.id.bs_history_trend_recent_chart);
		// The sex choice is written to ORData as soon as it changes, so it is kept even if Cancel
		// is pressed later.
		sexRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.bs_select_all:
					ORData.getInstance().setSex(0);
					break;
				case R.id.bs_select_before_breakfast:
					ORData.getInstance().setSex(1);
					break;
				default:
					break;
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fields are parsed first and stored one at a time in this order. If one fails to
				// parse, nothing is changed in ORData, the dialog stays open and no command is
				// sent.
				int age, height, weight, step, goalStep, boDoor, maxPulse, minPulse;
				try {
					age = parseInput(ageEdit.getText().toString());
					height = parseInput(heightEdit.getText().toString());
					weight = parseInput(weightEdit.getText().toString());
					step = parseInput(stepEdit.getText().toString());
					goalStep = parseInput(goalStepEdit.getText().toString());
					boDoor = parseInput(boDoorEdit.getText().toString());
					maxPulse = parseInput(maxPulseEdit.getText().toString());
					minPulse = parseInput(minPulseEdit.getText().toString());
				} catch (NumberFormatException e) {
					return;
				}
				ORData.getInstance().setAge(age);
				ORData.getInstance().setHeight(height);
				ORData.getInstance().setWeight(weight);
				ORData.getInstance().setStep(step);
				ORData.getInstance().setGoalStep(goalStep);
				ORData.getInstance().setBODoor(boDoor);
				ORData.getInstance().setMaxPulseDoor(maxPulse);
				ORData.getInstance().setMinPulseDoor(minPulse);
				dialog.dismiss();
				// The command is read after all the setters have run, so it carries the values
				// just entered.
				hexView.setText(IOUtils.bytesToHexString(ORData.getInstance()
						.getSetUserInfoCmd()));
				ringController.sendCommandType5c();
			}
		});
	}

	/**
	 * Integer.parseInt accepts an optional sign, so "-5" gives -5. It throws NumberFormatException
	 * on empty text, surrounding spaces or values outside int range, and both dialog OK handlers
	 * catch that.
	 */
	private int parseInput(String value) {
		return Integer.parseInt(value);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bench_oxygen_ring);
		// The connector and ringController are set up before the views exist. Callbacks that reach
		// onMessage before initViews would find null view fields.
		connector.setSelectOnly(true);
		LibraryInitializer.getInstance();
		// Kept for building the disconnect AlertDialog inside onMessage.
		activityContext = OxygenRingActivity.this;
		ringController.connect();
		ringController.setMeasureType("mCloud-O");
		initViews();
		bindClickListeners();
	}

	@Override
	public void finish() {
		super.finish();
		// Clearing the flag and removing all queued uiHandler messages stops both the 123 polling
		// and any pending trend request before the service is shut down.
		measuring = false;
		uiHandler.removeCallbacksAndMessages(null);
		ringController.sendCommand3();
		ringController.shutdownService();
	}

	/**
	 * Picks the highest RSSI with a strict comparison, so ties keep the earlier device. For
	 * example, [-70, -55, -80] gives index 1. It assumes position i refers to the same device in
	 * both arrays and does nothing if either array is empty.
	 */
	private void connectStrongestDevice() {
		final String[] deviceAddrs = ringController.getDevices();
		Integer[] rssiList = ringController.getRssiList();
		if (deviceAddrs.length == 0 || rssiList.length == 0)
			return;
		int max = rssiList[0];
		int maxIndex = 0;
		for (int i = 1; i < rssiList.length; i++) {
			if (rssiList[i] > max) {
				max = rssiList[i];
				maxIndex = i;
			}
		}
		// Entries of the form "label|address" are cut to the text after the first '|', so
		// "R1|AA:BB" opens "AA:BB".
		if (deviceAddrs[maxIndex].contains("|"))
			deviceAddrs[maxIndex] = deviceAddrs[maxIndex].substring(deviceAddrs[maxIndex]
					.indexOf('|') + 1);
		ringController.openDevice(deviceAddrs[maxIndex]);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (killOnDestroy) {
			// Ends the whole process, not just this activity, when the flag is set.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	@Override
	public void onMessage(Message msg) {
		switch (msg.what) {
		case 256:
			connector.onServiceReady();
			break;
		case 258:
			connector.onServiceClosed();
			break;
		case 514:
			// For arg1 2 and 3 the query button is re-enabled. For arg1 2 with a byte payload, a
			// line of local time, a tab and the decoded text is also appended to logFile.
			switch (msg.arg1) {
			case 2:
				queryButton.setEnabled(true);
				if (msg.obj instanceof byte[]) {
					byte seg[] = (byte[]) msg.obj;
					String time = new Date(System.currentTimeMillis())
							.toLocaleString();
					String data = new String(seg);
					logFile.writeFile(time + "\t" + data);
				}
				break;
			case 3:
				queryButton.setEnabled(true);
				break;
			}
			String content = "";
			if ((msg.obj instanceof byte[])) {
				// Byte payloads are shown in brackets, so "ab" becomes "[ab]". String payloads
				// instead get a suffix for arg2 -2 or -1.
				content = msg.obj == null ? "" : new String((byte[]) msg.obj);
				Log.i("bfdata", "bffata" + (byte[]) msg.obj);
				content = "[" + content + "]";
			} else if (msg.obj instanceof String) {
				content = (String) msg.obj;
				if (msg.arg2 == -2)
					content += "Check code error";
				if (msg.arg2 == -1)
					content += "Not receiving data";
			}
			// Only replies with arg1 6 are appended to the on-screen log, and each one is followed
			// by CRLF.
			if (msg.arg1 == 6) {
				logBuffer += content + "\r\n";
				logView.setText(logBuffer);
			}
			if (ORData.getInstance().getHistoryType() == ORData.TREND
					&& msg.arg1 == 3) {
				// In trend mode, a reply with positive arg2 and content longer than 5 characters
				// asks for the next block after 1000 ms. A bracketed byte payload of "[abcd]" (6
				// characters) continues the chain, while "[ab]" does not. A negative arg2 ends
				// trend mode.
				if (msg.arg2 > 0 && content.length() > 5) {
					Message m = uiHandler.obtainMessage();
					m.what = 1;
					uiHandler.sendMessageDelayed(m, 1000);
				} else if (msg.arg2 < 0) {
					ORData.getInstance().setHistoryType(ORData.CUMULATION);
				}
			}
			break;
		case 512:
			// connection state change, arg1 holds the state code
			disconnected = false;
			switch (msg.arg1) {
			case 1011:
				statusView.setText("... connecting...");
				break;
			case 1012:
				statusView.setText("connected");
				enableButtons();
				Log.v("OxygenRing", "connect succeed...");
				if (autoConnect)
					ringController.sendCommand3();
				break;
			case 1007:
			case 1014:
				disconnected = true;
				statusView.setText("disconnected...");
				// The accumulated log text is saved before the alert is shown, so the session's
				// data is written even if the user leaves.
				LogDataSave.getInstance().outPutData(logBuffer.getBytes());
				AlertDialog.Builder builder = new AlertDialog.Builder(
						activityContext);
				builder.setTitle("提示");
				builder.setMessage("连接断开,请检查设备是否正常工作,不要离设备太远");
				builder.show();
				break;
			case 1013:
				statusView.setText("connect failed...");
				Log.v("OxygenRing", "connect failed...");
				break;
			case 1002:
				statusView.setText("searching...");
				break;
			case 1006:
				disconnected = true;
				statusView.setText("search error..");
				break;
			case 1005:
				statusView.setText("search finished ");
				// Connecting to the strongest device happens whenever a search finishes,
				// regardless of autoConnect.
				connectStrongestDevice();
				break;
			}
			break;
		case 513:
			// With autoConnect on, the first listed device is opened directly; otherwise the
			// picker list is refreshed.
			if (autoConnect) {
				String[] devices = ringController.getDevices();
				ringController.openDevice(devices[0]);
			} else {
				connector.refresh();
			}
			break;
		}
	}

	/**
	 * Handles the delayed self-messages. Message 1 continues a trend history chain, and message
	 * 123 is one instant-data poll.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ringController.sendCommandType3c();
				hexView.setText(IOUtils
						.bytesToHexString(BluetoothUtils.MEASURE_CMD_HISTORY_DATA_TREND));
				break;
			case 123:
				ringController.sendCommandType2c();
				hexView.setText(IOUtils
						.bytesToHexString(BluetoothUtils.MEASURE_CMD_INSTANCE_DATA));
				// keep polling while measuring is on
				if (measuring) {
					uiHandler.sendEmptyMessageDelayed(123, 1000);
				}
			default:
				break;
			}
		}
	};

	private void initExtras() {
	}
}
