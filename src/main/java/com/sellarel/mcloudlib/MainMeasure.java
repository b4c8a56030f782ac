/*
 * Activity that drives a Bluetooth measuring device from a bench screen and logs what comes back.
 * onCreate opens a log file, connects the BluetoothSearcher controller, binds views and listeners,
 * and runs a few logging checks. Button clicks send controller commands and echo the matching
 * command bytes. Results and connection states arrive through onMessage, which prepends lines to
 * recordText and updates statusText. A Handler runs timed commands: message 1 repeats every 5
 * seconds, and message 100 repeats every 90 seconds while isPeriodicActive. A popup and a
 * three-button dialog let the user view, clear or save text; finish closes the database and shuts
 * the controller service down.
 */
package com.sellarel.mcloudlib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import biz.source_code.dsp.filter.FilterPassType;
import biz.source_code.dsp.filter.IirFilterCoefficients;
import biz.source_code.dsp.filter.IirFilterDesignExstrom;

import com.dalravik.database.DatabaseOperator;
import com.dalravik.core.DebugLog;
import com.taltavel.lmtpdecorder.DecodeListener;
import com.taltavel.lmtpdecorder.frame.FrameInfo;
import com.sellarel.mcloud.background.blefetalheart.FHDecoderH;
import com.sellarel.mcloud.background.blefetalmonitor.BleFetalMonitor;
import com.sellarel.mcloud.background.fetalheart.HrmeasureAudio;
import com.sellarel.mcloud.background.util.BluetoothUtils;
import com.sellarel.mcloud.background.util.IOUtils;
import com.sellarel.mcloud.background.util.LogFile;
import com.sellarel.mcloud.rafy.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainMeasure extends BaseActivity {

	/**
	 * Static, so it is shared by every instance; it is created in onCreate, written by the popup's
	 * onCancel and closed in finish.
	 */
	private static DatabaseOperator databaseOperator;

	private SubscribePopupWindow resultPopup;
	private ThreeButtonDialog measureDialog;

	private SubscribePopupWindow.SubscribeCallback resultPopupListener;

	private Button actionBarRootButton;
	private Button actionBarButton;
	private Button actionBarContainerButton;
	private Button aboutItemButton;
	private Button action0Button;
	private Button aboutLogoButton;
	private Button okButton;
	private Button subtitleButton;
	private Button containerButton;

	private EditText inputEdit;
	private TextView commandText;
	private TextView logText;
	private TextView statusText;
	private TextView titleText;
	private ScrollView logScroll;
	private ScrollView symbolScroll;

	private Context context;
	/**
	 * Built during field initialization with this activity; deviceListDialog is given the same
	 * controller, so both act on one connection.
	 */
	private BluetoothSearcher measureController = new BluetoothSearcher(this);
	private DeviceListDialog deviceListDialog = new DeviceListDialog(this, measureController);

	/**
	 * Reset to 0 together with sampleIndex by the btn_confirm menu item.
	 */
	private int sampleCount = 0;
	private int sampleIndex = 0;
	/**
	 * Read in onDestroy; when true, the whole process is killed after the activity is destroyed.
	 */
	private boolean shouldKillProcess = false;
	/**
	 * Accumulated log text shown in logText. onMessage prepends the newest line, handler message
	 * 12288 appends, and resetDisplay clears it.
	 */
	private String recordText = "";
	/**
	 * Set by onMessage for connection states 1006, 1007 and 1014 and cleared for every other
	 * state; a click on statusText reconnects only while it is true.
	 */
	private boolean isDisconnected = false;
	private LogFile logFile = new LogFile();
	private HrmeasureAudio hrAudio;
	/**
	 * Gates the rescheduling of handler message 100, so clearing it ends the periodic loop after
	 * any already-queued message fires once.
	 */
	private boolean isPeriodicActive = false;
	/**
	 * When true, a successful connect (state 1012) immediately sends sendCommand3.
	 */
	private boolean pendingStop = false;
	/**
	 * Index into the chooser list in showDeviceChooser: it is written by single-choice clicks and
	 * read by the positive button.
	 */
	private int selectedIndex = 0;
	/**
	 * Created on the main thread, so handleMessage runs on the UI thread and may touch views; it
	 * is also handed to HrmeasureAudio, which can post messages to it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 12288:
				// Message 12288 appends its payload with CRLF; the cast requires msg.obj to be a
				// String.
				recordText += (String) msg.obj + "\r\n";
				logText.setText(recordText);
				break;
			case 2564:
				// Rechecks Bluetooth only while the device list dialog is scanning.
				if (deviceListDialog.isScanning()) {
					deviceListDialog.checkBluetooth();
				}
				break;

			case 1:
				measureController.sendCommandType11();
				// Reposts itself after sending, so once message 1 is sent it keeps sending command
				// 11 every 5 seconds.
				handler.sendEmptyMessageDelayed(1, 5000);
				break;
			case 100:
				measureController.sendCommandType20();
				if (isPeriodicActive) {
					// Removing pending copies before reposting keeps at most one message 100
					// queued, so repeated triggers do not stack extra commands.
					handler.removeMessages(100);
					handler.sendEmptyMessageDelayed(100, 90000);
				}
				break;
			case 101:
				measureController.openDefaultDevice();
				break;

			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bench_main_measure);

		LibraryInitializer.getInstance();
		String logPath = Environment.getExternalStorageDirectory().getPath();
		logFile.openFile(logPath + "/mdmeasure.txt");
		context = this;
		measureController.connect();
		measureController.setMeasureType("");
		initViews();

		initResultPopup();
		databaseOperator = new DatabaseOperator(MainMeasure.this.context);
		bindListeners();
		checkAudioData();

		runDecoderTest();
	}

	/**
	 * Sorts at most the first four entries and logs all of them; with the empty array, Math.min
	 * gives 0, so the sort range is empty and nothing is logged.
	 */
	private void checkAudioData() {
		int[] list = new int[] {};

		Arrays.sort(list, 0, Math.min(4, list.length));

		for (int i = 0; i < list.length; i++)
			Log.i("test", "audioData [" + i + "]=" + list[i]);

	}

	/**
	 * Clears the on-screen text and recordText and drops periodic mode; a message 100 already
	 * queued still sends once but is not reposted.
	 */
	private void resetDisplay() {
		commandText.setText("");
		logText.setText("");
		titleText.setText("");
		isPeriodicActive = false;
		recordText = "";
	}

	/**
	 * Buttons start disabled and are enabled only when onMessage reports a connect (state 1012);
	 * aboutItemButton stays disabled because enableButtons omits it.
	 */
	private void initViews() {

		commandText = (TextView) findViewById(R.id.CTRL);
		logText = (TextView) findViewById(R.id.SHIFT);

		statusText = (TextView) findViewById(com.sellarel.mchat.R.id.action_bar_title);

		titleText = (TextView) findViewById(R.id.abl_app_bar_layout);
		logScroll = (ScrollView) findViewById(R.id.META);
		symbolScroll = (ScrollView) findViewById(R.id.SYM);

		inputEdit = (EditText) findViewById(com.sellarel.mchat.R.id.about_content);
		aboutItemButton = (Button) findViewById(R.id.about_item);

		action0Button = (Button) findViewById(com.sellarel.mchat.R.id.action0);
		actionBarContainerButton = (Button) findViewById(com.sellarel.mchat.R.id.action_bar_container);

		actionBarButton = (Button) findViewById(com.sellarel.mchat.R.id.action_bar);

		aboutLogoButton = (Button) findViewById(R.id.about_logo);
		okButton = (Button) findViewById(com.sellarel.mchat.R.id.btnOk);
		actionBarRootButton = (Button) findViewById(com.sellarel.mchat.R.id.action_bar_root);

		subtitleButton = (Button) findViewById(com.sellarel.mchat.R.id.action_bar_subtitle);
		containerButton = (Button) findViewById(com.sellarel.mchat.R.id.action_container);

		disableButtons();
		// test
		byte[] plain = new byte[] { (byte) 0xF9, 0x00, (byte) 0xB2, 0x01, 0x04, 0x00 };
		// Frames a six-byte sample command and logs it; buildFrame turns these 6 bytes into a
		// 14-byte frame, as traced there.
		Log.v("MainMeasure", "result = " + IOUtils.bytesToHexString(buildFrame(plain)));

		// The filter coefficients are only logged; nothing keeps them.
		initFilter();

		// The audio measurer reports through the same handler as the timed commands.
		hrAudio = new HrmeasureAudio(handler);

	}

	private void initFilter() {
		// Designs a 5th-order low-pass IIR filter, passing the ratio 200/4400 ≈ 0.0455 for both
		// edge arguments.
		IirFilterCoefficients inFilterCoefficients = IirFilterDesignExstrom
				.design(FilterPassType.lowpass, 5, 200.0d / 4400.0d,
						200.0d / 4400.0d);
		Log.i("MainMeasure",
				"filter a =" + Arrays.toString(inFilterCoefficients.a));
		Log.i("MainMeasure",
				"filter b =" + Arrays.toString(inFilterCoefficients.b));

	}

	/**
	 * Leaves aboutLogo, subtitle and container enabled, so the terminal query, exit and device
	 * chooser work before any connection.
	 */
	private void disableButtons() {
		Button[] buttons = new Button[] { aboutItemButton, action0Button,
				actionBarContainerButton, actionBarButton, okButton,
				actionBarRootButton };
		for (Button b : buttons) {
			b.setEnabled(false);
		}
	}

	private void enableButtons() {
		Button[] buttons = new Button[] { action0Button,
				actionBarContainerButton, actionBarButton, okButton,
				actionBarRootButton };
		for (Button b : buttons) {
			b.setEnabled(true);
		}
	}

	private void bindListeners() {
		ButtonClickListener clickListener = new ButtonClickListener();
		ButtonLongClickListener longClickListener = new ButtonLongClickListener();

		aboutItemButton.setOnClickListener(clickListener);
		aboutLogoButton.setOnClickListener(clickListener);
		action0Button.setOnClickListener(clickListener);
		actionBarContainerButton.setOnClickListener(clickListener);
		actionBarButton.setOnClickListener(clickListener);
		okButton.setOnClickListener(clickListener);
		actionBarRootButton.setOnClickListener(clickListener);
		subtitleButton.setOnClickListener(clickListener);
		containerButton.setOnClickListener(clickListener);
		statusText.setOnClickListener(clickListener);
		commandText.setOnClickListener(clickListener);
		// Only commandText gets a long-click listener here.
		commandText.setOnLongClickListener(longClickListener);
	}

	/**
	 * Dispatches on view id. Most branches clear the display, send one controller command and echo
	 * that command's bytes into commandText.
	 */
	final class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.about_item:
				String hexString = inputEdit.getText().toString();
				byte[] command = IOUtils.hexStringToBytes(hexString);
				break;
			case R.id.about_logo:
				// Queries the terminal and also starts the BLE fetal monitor pipeline through
				// initBleMonitor.
				resetDisplay();
				commandText.setText(IOUtils
						.bytesToHexString(BluetoothUtils.MEASURE_CMD_QUERY_TERMINAL));
				showToast("查询设备生产批号");
				initBleMonitor();
				break;
			case com.sellarel.mchat.R.id.action0:
				resetDisplay();
				measureController.sendCommandType20();
				commandText.setText(IOUtils
						.bytesToHexString(BluetoothUtils.MEASURE_CMD_START));
				showToast("开始单次测量");
				break;
			case com.sellarel.mchat.R.id.action_bar_container:
				showToast("开始静压检测模式");
				resetDisplay();
				measureController.sendCommandType4b();
				commandText
						.setText(IOUtils
								.bytesToHexString(BluetoothUtils.MEASURE_CMD_DETECT_STATIC_PRESSURE));
				break;
			case com.sellarel.mchat.R.id.action_bar:
				showToast("");
				// The log is written before resetDisplay, because resetDisplay empties recordText.
				logFile.writeFile(recordText);
				resetDisplay();
				measureController.sendCommandType31();
				// Ends the 90-second periodic loop as part of the stop command.
				stopPeriodicCheck();
				commandText.setText(IOUtils
						.bytesToHexString(BluetoothUtils.MEASURE_CMD_TEMPERATURE_STOP));
				break;
			case com.sellarel.mchat.R.id.action_bar_root:
				showToast("开始血压动态测量\n成功测完延时3秒继续测量，最长测量间隔90秒");
				// Only sends command 60; the repeat loop is driven by onMessage and
				// startPeriodicCheck once periodic mode is armed.
				measureController.sendCommandType60();
				break;
			case com.sellarel.mchat.R.id.action_bar_subtitle:
				showToast("程序退出，谢谢使用");
				resetDisplay();
				finish();
				break;
			case com.sellarel.mchat.R.id.action_bar_title:
				// Reconnects to the default device only after a disconnect or search error.
				if (isDisconnected) {
					measureController.openDefaultDevice();
				}
				break;
			case com.sellarel.mchat.R.id.action_container:
				showDeviceChooser();
				break;
			}
		}
	}

	final class ButtonLongClickListener implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			// Returns false, so the long click is not consumed.
			switch (v.getId()) {
			case R.id.CTRL:
				DebugLog.showMessage(context, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				break;
			case com.sellarel.mchat.R.id.action_context_bar:
				handler.sendEmptyMessage(1);
				break;

			}
			return false;
		}
	}

	@Override
	public void finish() {
		super.finish();

		closeDatabase();
		measureController.sendCommand3();
		measureController.shutdownService();

	}

	private void closeDatabase() {
		databaseOperator.close();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (shouldKillProcess)
			android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Builds the popup and its callbacks only once; the callbacks read the resultPopup field,
	 * which is assigned before any of them can run.
	 */
	private void initResultPopup() {
		if (resultPopup == null) {
			resultPopupListener = new SubscribePopupWindow.SubscribeCallback() {
				@Override
				public void onAttention() {
					resultPopup.dismiss();
				}

				@Override
				public void onCancel() {
					// Dismisses first and then saves the popup's current text to the database.
					resultPopup.dismiss();
					databaseOperator.save(resultPopup.getText());
				}

				@Override
				public void onTextLongClick() {
					// The dialog is created on the first long press and reused after that.
					if (measureDialog == null)
						measureDialog = new ThreeButtonDialog(context,
								dialogListener);
					measureDialog.configure("\u0461\ufffd\ufffd\ufffd\ufffd\ufffd?", "", "", "\ufffd\ufffd\ufffd\ufffd");
					measureDialog.show();
				}

				@Override
				public void onBuy() {
					String auxInfo = "";
					auxInfo += DebugLog.getAppInfo(context);
					auxInfo += DebugLog.getDeviceInfo(context);
					// Shows app and device information in the popup, anchored at the SHIFT view.
					showResultPopup(auxInfo, R.id.SHIFT);
				}
			};
			resultPopup = new SubscribePopupWindow(this, resultPopupListener,
					null);
		}
	}

	private void showResultPopup(String msg, int viewId) {
		// Skips showing while the activity is finishing, so no window is attached to an activity
		// that is going away.
		if (MainMeasure.this.isFinishing()) {
			return;
		}

		resultPopup.setText(msg);
		resultPopup.showAtLocation((View) MainMeasure.this.findViewById(viewId),
				Gravity.CENTER, 0, 0);
		resultPopup.setFocusable(true);
	}

	/**
	 * Positive clears the popup text, negative dismisses it, and neutral writes its text to a file
	 * through saveRecord.
	 */
	private ThreeButtonDialog.ButtonCallback dialogListener = new ThreeButtonDialog.ButtonCallback() {
		@Override
		public void onPositive() {
			if (resultPopup != null)
				resultPopup.clearText();
		}

		@Override
		public void onNegative() {
			if (resultPopup != null)
				resultPopup.dismiss();
		}

		@Override
		public void onNeutral() {
			if (resultPopup != null) {
				String toSave = resultPopup.getText();
				saveRecord(toSave);
			}
		}
	};

	/**
	 * Inflates a custom toast layout each time and shows it for the long duration.
	 */
	private void showToast(String str) {
		View toastRoot = LayoutInflater.from(MainMeasure.this).inflate(
				R.layout.bench_toast, null);

		((TextView) toastRoot.findViewById(com.sellarel.mchat.R.id.btnCancel)).setText(str);

		Toast toast = new Toast(MainMeasure.this);
		toast.setView(toastRoot);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Preselects the entry equal to the controller's current measure type, or index 0 if none
	 * matches. Choices 5, 6, 8, 9 and 10 open a separate activity after disconnecting. Any other
	 * index sets that entry as the measure type and starts measuring here; for example, "mCloud-P"
	 * at index 0 takes the default branch.
	 */
	private void showDeviceChooser() {

		final String[] mDevices = new String[] { "mCloud-P", "mCloud-O",
				"mCloud-S", "mCloud-ET", "mCloud-FH", "", "mCloud-UR", "",
				"mCloud-T", "mCloud-W",
				"mCloud-B", };

		String current = measureController.getMeasureType();
		selectedIndex = 0;
		for (int i = 0; i < mDevices.length; i++) {
			if (mDevices[i].equals(current)) {
				selectedIndex = i;
				break;
			}
		}
		new AlertDialog.Builder(this)
				.setTitle("")
				.setIcon(2130837515)
				.setPositiveButton("", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(MainMeasure.this,
								mDevices[selectedIndex], Toast.LENGTH_SHORT)
								.show();
						statusText.setText("");
						// Command 3 is sent for every choice before branching.
						measureController.sendCommand3();
						Intent intent = new Intent();
						switch (selectedIndex) {
						case 5:
							intent.setClass(MainMeasure.this,
									ECGActivity.class);
							break;
						case 6:
							intent.setClass(MainMeasure.this,
									UrineActivity.class);
							break;
						case 8:
							intent.setClass(MainMeasure.this,
									TempetatureActivity.class);
							break;
						case 9:
							intent.setClass(MainMeasure.this,
									BodyFatActivity.class);
							break;
						case 10:
							intent.setClass(MainMeasure.this,
									OxygenRingActivity.class);
							break;
						default:
							measureController
									.setMeasureType(mDevices[selectedIndex]);
							measureController.startMeasure();
							// Returns here so the disconnect and activity start below apply only
							// to the activity choices.
							return;
						}
						measureController.disconnect();
						MainMeasure.this.startActivity(intent);
					}
				})
				.setSingleChoiceItems(mDevices, selectedIndex,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								selectedIndex = which;
							}
						})
				.setNegativeButton("", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
	}

	private String currentTimeStamp() {
		SimpleDateFormat formatter = new SimpleDateFormat("");
		Date curDate = new Date(System.currentTimeMillis());
		return formatter.format(curDate);
	}

	/**
	 * Partial Fisher–Yates shuffle of the digits 0–9. Each pass swaps a random entry from the
	 * unshuffled prefix to its end. The first six shuffled digits are then joined as a decimal
	 * number, giving six distinct digits. A leading 0 yields a five-digit value: for example, a =
	 * {0,4,7,1,9,2,…} gives 47192. The largest possible value is 987654.
	 */
	private int randomCode() {
		final int ncount = 10;
		int[] a = new int[ncount];
		for (int i = 0; i < ncount; i++) {
			a[i] = i;
		}
		int ncount2 = ncount;

		Random rand = new Random();
		for (int i = 0; i < ncount - 1; i++) {
			int nIndex = rand.nextInt(ncount2);
			int nValue = a[nIndex];
			a[nIndex] = a[ncount2 - 1];
			a[ncount2 - 1] = nValue;
			--ncount2;
		}

		int filecode = 0;
		for (int i = 0; i < 6; i++) {
			filecode *= 10;
			filecode = filecode + a[i];
		}
		return filecode;
	}

	/**
	 * Does nothing for null content or when external storage is not mounted. The file is named
	 * timestamp-code.txt and holds a header of device model, OS, app and device info, followed by
	 * the content. An IOException returns without any message.
	 */
	private void saveRecord(String content) {
		String filecode;
		String filename;
		String filepath;

		if (content == null)
			return;
		try {
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				DebugLog.showMessage(context, "");
				return;
			}
			filecode = String.valueOf(randomCode());
			filename = currentTimeStamp() + "-" + filecode + ".txt";

			File sdCardDir = Environment.getExternalStorageDirectory();
			File saveFile = new File(sdCardDir, "");
			// Creates the directory chain on first use.
			if (!saveFile.exists()) {
				saveFile.mkdirs();
			}
			File file = new File(saveFile, filename);
			FileOutputStream fout = new FileOutputStream(file);

			// write info
			String record = "";
			record += DebugLog.getDeviceModel() + " " + DebugLog.getOsVersion() + "\n";
			record += DebugLog.getAppInfo(context);
			record += DebugLog.getDeviceInfo(context);
			record += "";
			fout.write(record.getBytes());
			fout.write(content.getBytes());
			fout.close();
			DebugLog.showMessage(context, "");
		} catch (IOException e) {
			return;
		}
	}

	/**
	 * Frame layout: 0x02, a two-byte big-endian length equal to command.length+3, the header C0 31
	 * 00, the command, an XOR checksum, then 0x03, for command.length+8 bytes in all. For the test
	 * bytes F9 00 B2 01 04 00, the length is 00 09. The checksum is F9^B2^01^04^C0^31 = BF, giving
	 * 02 00 09 C0 31 00 F9 00 B2 01 04 00 BF 03.
	 */
	public byte[] buildFrame(byte[] command) {
		byte[] out = new byte[command.length + 3 + 5];
		int index = 0;
		out[index++] = 0x02;
		out[index++] = (byte) ((command.length + 3) / 256);
		out[index++] = (byte) ((command.length + 3) % 256);
		out[index++] = (byte) 0xc0;
		out[index++] = (byte) 0x31;
		out[index++] = (byte) 0x00;
		byte checksum = 0;
		for (int i = 0; i < command.length; i++) {
			out[index++] = command[i];
			checksum ^= command[i];
		}
		// The checksum covers the three header bytes and the command, but not the start byte or
		// the length bytes.
		checksum ^= out[3];
		checksum ^= out[4];
		checksum ^= out[5];
		out[index++] = checksum;
		out[index++] = (byte) 0x03;
		return out;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true makes the inflated menu show.
		getMenuInflater().inflate(R.menu.bench_main_measure, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String auxInfo;
		switch (item.getItemId()) {
		case com.sellarel.mchat.R.id.btn_confirm:
			// Arms periodic mode and zeroes the counters; the loop itself starts when the next
			// parsed result reaches startPeriodicCheck.
			isPeriodicActive = true;
			sampleCount = 0;
			sampleIndex = 0;

			return true;

		case R.id.btn_complete:

			auxInfo = "";
			auxInfo += DebugLog.getAppInfo(context);
			showResultPopup(auxInfo, R.id.SHIFT);

			return true;

		default:
			break;
		}

		// Unhandled items are also reported as handled.
		return true;
	}

	@Override
	public void onMessage(Message message) {
		switch (message.what) {
		case 258:
			deviceListDialog.onServiceClosed();
			break;
		case 256:
			deviceListDialog.onServiceReady();
			break;
		case 513:
			deviceListDialog.onDeviceDiscovered();
			statusText.setText("detected " + message.obj);
			break;
		case 514:
			String strRecord = "";
			switch (message.arg1) {
			case 2:
				// A String result with arg2 0 is formatted only for measure type code 13 and only
				// if it contains ';'; periodic mode, if armed, is then rescheduled.
				if (message.arg2 == 0 && message.obj instanceof String) {
					strRecord = (String) message.obj;

					if (measureController.getMeasureTypeCode() == 13) {
						if (strRecord.contains(";")) {
							strRecord = formatResult(strRecord);
							this.recordText = strRecord + "\r\n"
									+ this.recordText;
							if (isPeriodicActive) {
								startPeriodicCheck();
							}
						}
					}

				}
				break;
			case 4:
				if (message.obj instanceof byte[]) {
					String w = message.obj == null ? "" : new String((byte[]) message.obj);
				}
				break;
			case 6:
				if (message.obj instanceof byte[]) {
					statusText.setText("record to "
							+ new String((byte[]) message.obj));
				} else {
					statusText.setText("record to " + message.obj);
				}
				break;
			}
			// Every 514 message also gets a raw line built from obj. A byte[] becomes "[text]",
			// and a String becomes "text[arg2]" with an error suffix for arg2 -2 or -1. After a
			// formatted result, the log therefore shows the raw line above the formatted one.
			if (message.obj instanceof byte[]) {
				String s = message.obj == null ? "" : new String((byte[]) message.obj);
				strRecord = "[" + s + "]";
			} else if (message.obj instanceof String) {
				String s = (String) message.obj;
				strRecord = s + "[" + message.arg2 + "]";
				if (message.arg2 == -2)
					strRecord += "数据校验出错";
				if (message.arg2 == -1)
					strRecord += "超时，未接收到数据";
			}
			recordText = strRecord + "\r\n" + recordText;
			logText.setText(recordText);
			break;
		case 512:
			// Cleared for every connection state, then set again only by the error and disconnect
			// cases below.
			isDisconnected = false;
			statusText.setText("" + message.arg1);
			switch (message.arg1) {
			case 1002:
				statusText.setText("searching...");
				break;
			case 1005:
				statusText.setText("search finished ");
				break;
			case 1006:
				isDisconnected = true;
				statusText.setText("search error..");
				break;
			case 1007:
			case 1014:
				isDisconnected = true;
				statusText.setText("disconnected...");

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("");
				builder.setMessage("连接断开,请检查设备是否正常工作,不要离设备太远");
				builder.show();

				break;
			case 1011:
				statusText.setText("... connecting...");
				break;
			case 1012:
				if (measureController.getMeasureType() == "") {
					byte typeByte = (byte) message.arg2;
					recordText = recordText + "";
					// The low nibble of arg2 picks a device label; for example, arg2 0x24 gives 4
					// and appends the ear temperature line.
					switch (typeByte & 0x0f) {
					case 4:
						recordText += "mCloud_EarTemperature\r\n";
						logText.setText(recordText);
						break;
					case 5:
						recordText += "mCloud_BloodSugar\r\n";
						logText.setText(recordText);
						break;
					}
				}

				statusText.setText("connected" + message.obj);
				// Connect success is the only place the command buttons are enabled.
				enableButtons();
				Log.v("MainMeasure", "connect succeed...");
				if (pendingStop) {
					measureController.sendCommand3();
				}

				break;
			case 1013:
				statusText.setText("connect failed...");
				Log.v("MainMeasure", "connect failed...");
				break;
			}
			break;
		}
	}

	/**
	 * Schedules the next command 3 seconds after a result; handler message 100 then repeats it
	 * every 90 seconds until a new result or stopPeriodicCheck.
	 */
	private void startPeriodicCheck() {
		isPeriodicActive = true;
		handler.removeMessages(100);
		handler.sendEmptyMessageDelayed(100, 3000);
	}

	/**
	 * Only acts while periodic mode is on, removing the queued message 100 and clearing the flag.
	 */
	private void stopPeriodicCheck() {
		if (isPeriodicActive) {
			handler.removeMessages(100);
			isPeriodicActive = false;
		}
	}

	/**
	 * Splits on ';' and needs at least three fields, otherwise it returns "". A digits-only third
	 * field is parsed, and values above 0xff00 keep only their low byte: 65300 is 0xFF14, which
	 * gives 20. When the third field is not digits, the first two fields are joined instead.
	 */
	private String formatResult(String record) {
		if (record == null)
			return "";
		String[] fields = record.split(";");
		if (fields.length < 3) {
			return "";
		}
		String result = "";
		boolean isJustify = true;
		if (isNumeric(fields[2])) {
			isJustify = false;
			int value = Integer.parseInt(fields[2]);
			if (value > 0xff00) {
				isJustify = true;
				value = value & 0x00ff;
			}
			result = "" + fields[0] + "\n" + "" + fields[1] + "\n" + "" + value
					+ (isJustify ? "" : "") + "\n";
		} else {
			result = "" + fields[0] + "" + fields[1] + "\n";
		}

		return result;
	}

	public static boolean isNumeric(String str) {
		// matches() requires the whole string to be ASCII digits; because of the star, an empty
		// string also matches.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		return isNum.matches();
	}

	/**
	 * Packs each sample into two bytes, the low 6 bits first and then the value shifted right by 6
	 * with 0x40 set. For example, 1000 gives 0x28 and 0x4F. It then decodes with FHDecoderH and
	 * logs the decoded value times 4095 minus the original. With the empty test array, only the
	 * decode call runs.
	 */
	private void runDecoderTest() {
		short[] testData = new short[] {};
		byte[] newByte = new byte[testData.length * 2];
		int index = 0;
		for (short v : testData) {
			newByte[index++] = (byte) (0x3f & v);
			newByte[index++] = (byte) (v >> 6 | 0x40);
		}

		FHDecoderH fhdec = new FHDecoderH();
		double[] oriData = fhdec.decode(newByte, false);

		for (int i = 0; i < testData.length; i++) {
			Log.i("", "diff[" + i + "] = " + (oriData[i] * 4095 - testData[i]));
		}

	}

	private void initBleMonitor() {
		// Forwards each decoded PCM chunk to the fetal monitor actor and notifies the controller;
		// frame info is ignored.
		DecodeListener listener = new DecodeListener() {

			@Override
			public void onPcm(byte[] pcm) {
				// redirect the pcm data to fetal heart monitor
				BleFetalMonitor.getActor().sendCommand(pcm);
				measureController.notifyFetalData();
			}

			@Override
			public void onFrameInfo(FrameInfo frame) {

			}
		};
		BleFetalMonitor.Callback callback = new BleFetalMonitor.Callback() {

			@Override
			public void dispServiceStatus(String msg) {

			}

			@Override
			public void dispInfor(String msg) {

			}

			@Override
			public void dispData(FrameInfo frame) {

			}
		};
		// init must run before start, so the actor has its listener and callback when it begins.
		BleFetalMonitor.getActor().init(listener, callback);
		BleFetalMonitor.getActor().start();

	}
}
