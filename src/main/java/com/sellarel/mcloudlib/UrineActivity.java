/*
 * Test screen for a urine measuring device reached over Bluetooth through a BluetoothSearcher.
 * onCreate connects the searcher, sets its measure type and wires up the views. Events come back
 * through onMessage, whose codes drive the device-list dialog, a connection status line and a
 * running log of received data. The six command buttons each send one device command and show the
 * hex of a BluetoothUtils constant in ctrlText. They start disabled until a connected status or
 * received data enables them, and finish sends a last command and shuts the service down.
 */
package com.sellarel.mcloudlib;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sellarel.mcloud.background.util.BluetoothUtils;
import com.sellarel.mcloud.background.util.IOUtils;
import com.sellarel.mcloud.background.util.LogFile;
import com.sellarel.mcloud.rafy.R;

import java.util.Date;

public class UrineActivity extends BaseActivity {

	private Context context;
	/**
	 * Field initializers run before onCreate and pass in the activity itself; deviceDlg below
	 * shares this same searcher.
	 */
	private BluetoothSearcher device = new BluetoothSearcher(this);
	private TextView reportText;
	private TextView logText;
	private TextView statusText;
	private TextView ctrlText;
	private EditText editText;
	private Button showBtn;
	private Button logBtn;
	private Button getBtn;
	private Button setBtn;
	private Button getSetBtn;
	private Button answerBtn;
	private Button testBtn;
	private Button btnExit;
	/**
	 * Set only by the exit button, so onDestroy kills the process only when the activity is left
	 * that way.
	 */
	private boolean exitOnDestroy = false;
	private DeviceListDialog deviceDlg = new DeviceListDialog(this, device);
	/**
	 * Accumulated log of received data shown in logText; clearScreen empties it.
	 */
	private String Text = "";
	private boolean disconnected = false;

	private LogFile logFile = new LogFile();
	/**
	 * When true, a discovery event opens the first reported device and a successful connection
	 * sends command 3.
	 */
	private boolean autoPopEnable = false;
	private boolean getEnable = false;

	private void initViews() {
		ctrlText = (TextView) findViewById(R.id.CTRL);
		logText = (TextView) findViewById(R.id.SHIFT);
		statusText = (TextView) findViewById(com.sellarel.mchat.R.id.action_bar_title);
		reportText = (TextView) findViewById(R.id.abl_app_bar_layout);
		editText = (EditText) findViewById(com.sellarel.mchat.R.id.about_content);
		showBtn = (Button) findViewById(R.id.about_item);
		logBtn = (Button) findViewById(R.id.about_logo);
		getBtn = (Button) findViewById(R.id.bloodsugar_history_trend_line_chart);
		setBtn = (Button) findViewById(R.id.bloodsugar_history_trend_list);
		getSetBtn = (Button) findViewById(R.id.bloodsugar_history_trend_month_all_times);
		answerBtn = (Button) findViewById(R.id.bloodsugar_history_trend_month_total);
		testBtn = (Button) findViewById(R.id.both);
		btnExit = (Button) findViewById(com.sellarel.mchat.R.id.action_bar_subtitle);

		// Every command button starts disabled; ButtonEnable later enables all of them except
		// showBtn.
		showBtn.setEnabled(false);
		logBtn.setEnabled(false);
		getBtn.setEnabled(false);
		setBtn.setEnabled(false);
		getSetBtn.setEnabled(false);
		answerBtn.setEnabled(false);
		testBtn.setEnabled(false);
	}

	private void ButtonEnable() {
		logBtn.setEnabled(true);
		getBtn.setEnabled(true);
		setBtn.setEnabled(true);
		getSetBtn.setEnabled(true);
		answerBtn.setEnabled(true);
		testBtn.setEnabled(true);
	}

	private void bindListeners() {
		ClickListener listener = new ClickListener();
		showBtn.setOnClickListener(listener);
		logBtn.setOnClickListener(listener);
		getBtn.setOnClickListener(listener);
		setBtn.setOnClickListener(listener);
		getSetBtn.setOnClickListener(listener);
		answerBtn.setOnClickListener(listener);
		testBtn.setOnClickListener(listener);
		btnExit.setOnClickListener(listener);
		statusText.setOnClickListener(listener);
		ctrlText.setOnClickListener(listener);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bench_urine);

		LibraryInitializer.getInstance();
		context = this;

		device.connect();
		device.setMeasureType("mCloud-UR");
		initViews();
		bindListeners();
	}

	private void clearScreen() {
		ctrlText.setText("");
		logText.setText("");
		reportText.setText("");
		Text = "";
	}

	/**
	 * super.finish runs first, then the searcher is sent command 3 and its service is shut down.
	 * Every exit through finish does this, the exit button included.
	 */
	@Override
	public void finish() {
		super.finish();
		device.sendCommand3();
		device.shutdownService();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Leaving the activity any way other than the exit button destroys it without ending the
		// process.
		if (exitOnDestroy) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	@Override
	public void onMessage(Message msg) {
		switch (msg.what) {
		// Code 258 closes the device list and sets it to be rebuilt on the next refresh.
		case 258:
			deviceDlg.dismissDialog();
			break;
		// Discovery event. It normally refreshes the list; with autoPopEnable the first reported
		// device is opened directly and the list is left alone.
		case 513:
			if (autoPopEnable) {
				String[] s = device.getDevices();
				device.openDevice(s[0]);
				break;
			}
			deviceDlg.refresh();
			break;

		// Code 256 builds and shows a new device list.
		case 256:
			deviceDlg.showDeviceList();
			break;

		// connection status change, code in arg1
		case 512:
			// Every status code clears disconnected. Only 1006, 1007 and 1014 set it again, and it
			// gates the status-text tap that reopens the default device.
			disconnected = false;
			// The raw code is shown first and replaced below only for known codes; for example,
			// arg1 1003 stays on screen as "1003".
			statusText.setText("" + msg.arg1);
			switch (msg.arg1) {
			case 1002:
				statusText.setText("searching...");
				break;
			case 1005:
				statusText.setText("search finished ");
				break;
			case 1006:
				disconnected = true;
				statusText.setText("search error..");
				break;
			case 1011:
				statusText.setText("... connecting...");
				break;
			case 1012:
				statusText.setText("connected");
				// A successful connection enables the command buttons.
				ButtonEnable();
				Log.v("Urine", "connect succeed...");
				if (autoPopEnable) {
					device.sendCommand3();
				}
				break;
			case 1007:
			case 1014:
				disconnected = true;
				statusText.setText("disconnected...");
				// Built on the stored activity context and shown with no buttons.
				AlertDialog.Builder b = new AlertDialog.Builder(context);
				b.setTitle("提示");
				b.setMessage("连接断开,请检查设备是否正常工作,不要离设备太远");
				b.show();
				break;
			case 1013:
				statusText.setText("connect failed...");
				Log.v("Urine", "connect failed...");
				break;
			}
			break;

		// data received from the device
		case 514:
			// Any received data enables the command buttons, even without an earlier connected
			// status.
			ButtonEnable();
			String strText = "";
			switch (msg.arg1) {
			// A type 2 reply with a byte payload is also appended to the log file, preceded by a
			// local timestamp and a tab.
			case 2:
				logBtn.setEnabled(true);
				if (msg.obj instanceof byte[]) {
					byte[] buf = (byte[]) msg.obj;
					logFile.writeFile(new Date(System.currentTimeMillis())
							.toLocaleString() + "\t" + new String(buf));
				}
				break;
			case 3:
				logBtn.setEnabled(true);
				break;
			default:
				break;
			}
			// A byte payload is shown as its text in brackets. A String payload shows the reply,
			// then the status code in brackets, then its description; for example obj "OK" with
			// arg1 0 and arg2 0x45 (69) gives "OK[69]" plus the text for 69 >> 4 = 4.
			if (msg.obj instanceof byte[]) {
				byte[] buf = (byte[]) msg.obj;
				strText = "[" + (msg.obj == null ? "" : new String(buf)) + "]";
			} else if (msg.obj instanceof String) {
				String respond = (String) msg.obj;
				strText = respond + "[" + msg.arg2 + "]";
				// arg1 of -1 skips the description. arg2 of -1 or -2 adds an error note instead;
				// both shift to -1, which no case matches, so their description is empty.
				if (msg.arg1 != -1)
					strText += statusDescription(msg.arg2);
				if (msg.arg2 == -2)
					strText += "Check code error";
				if (msg.arg2 == -1)
					strText += "Not receiving data";
			}
			// Text only grows until clearScreen, and the whole history is redrawn on each message.
			Text += strText + "\r\n";
			logText.setText(Text);
			break;
		}

	}

	/**
	 * Picks a text by the high bits of the status. i >> 4 groups codes in blocks of 16, so 16
	 * through 31 fall in case 1; groups 2 and 3 and any unlisted group return an empty string.
	 */
	private String statusDescription(int i) {
		String s = "";
		switch (i >> 4) {
		case 0:
			s = "\u7a7a\u95f2";
			break;
		case 1:
			s = "\u6d4b\u91cf\u72b6\u6001";
			break;
		case 2:
		case 3:
			break;
		case 4:
			s = "\u7535\u6c60\u7535\u538b\u8fc7\u4f4e";
			break;
		case 5:
			s = "\u6821\u65f6\u51fa\u9519";
			break;
		case 6:
			s = "\u6e29\u5ea6\u8fc7\u4f4e";
			break;
		case 7:
			s = "\u6e29\u5ea6\u8fc7\u9ad8";
			break;
		}
		return s;
	}

	/**
	 * One listener shared by the buttons and both text views, choosing its action by view id.
	 */
	final class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.CTRL:
				getEnable = false;
				break;
			case R.id.about_item:
				getEnable = false;
				String request = editText.getText().toString();
				IOUtils.hexStringToBytes(request);
				break;
			case R.id.about_logo:
				getEnable = false;
				clearScreen();
				device.sendCommandType1();
				ctrlText.setText(IOUtils
						.bytesToHexString(BluetoothUtils.MEASURE_CMD_TEMPERATURE_QUERY_TERMINAL));
				break;
			case R.id.bloodsugar_history_trend_list:
				getEnable = true;
				device.sendCommandType3();
				ctrlText.setText(IOUtils
						.bytesToHexString(BluetoothUtils.MEASURE_CMD_TEMPERATURE_STOP));
				break;
			case R.id.bloodsugar_history_trend_line_chart:
				getEnable = false;
				clearScreen();
				// Also enables setBtn.
				setBtn.setEnabled(true);
				device.sendCommandType2();
				ctrlText.setText(IOUtils
						.bytesToHexString(BluetoothUtils.MEASURE_CMD_TEMPERATURE_START));
				break;
			case R.id.bloodsugar_history_trend_month_total:
				getEnable = false;
				clearScreen();
				device.sendCommandType5();
				ctrlText.setText(IOUtils
						.bytesToHexString(BluetoothUtils.MEASURE_CMD_TEMPERATURE_RESEND_LAST_DATA));
				break;
			case R.id.bloodsugar_history_trend_month_all_times:
				getEnable = false;
				clearScreen();
				device.sendCommandType6b();
				ctrlText.setText(IOUtils
						.bytesToHexString(BluetoothUtils.MEASURE_CMD_CALABRATE));
				break;
			case R.id.both:
				getEnable = false;
				clearScreen();
				device.sendCommandType10();
				ctrlText.setText(IOUtils
						.bytesToHexString(BluetoothUtils.MEASURE_CMD_CLOSE));
				break;

			case com.sellarel.mchat.R.id.action_bar_subtitle:
				getEnable = false;
				// Marks the process to be killed in onDestroy; finish then sends the closing
				// command and shuts the service down.
				exitOnDestroy = true;
				finish();
				break;
			case com.sellarel.mchat.R.id.action_bar_title:
				getEnable = false;
				// Reopens the default device only while the last status left disconnected set.
				if (disconnected) {
					device.openDefaultDevice();
				}
				break;
			}
		}
	}

}
