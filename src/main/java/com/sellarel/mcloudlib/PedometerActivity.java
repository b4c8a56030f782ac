/*
 * Runs a step-counter screen over a BluetoothSearcher set to measure type "SJM", starting the
 * measurement as soon as it is created. Four buttons send commands or restart measurement.
 * onMessage appends every data message to an on-screen log and shows the highest step count
 * PedometerData has reported. Connection state codes become status text. onDestroy stops the
 * device, shuts down the service and resets the shared step count to zero.
 */
package com.sellarel.mcloudlib;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sellarel.mcloud.background.pedometer.PedometerData;
import com.sellarel.mcloud.rafy.R;

import java.util.Date;

public class PedometerActivity extends BaseActivity {
	private BluetoothSearcher commander = new BluetoothSearcher(this);
	private DeviceListDialog connector = new DeviceListDialog(this, commander);
	private TextView stepCountView;
	private TextView logView;
	private TextView statusView;
	private Button clearLogButton;
	private Button syncButton;
	private Button stopButton;
	private Button refreshButton;
	private String logBuffer = "";
	private boolean autoConnect = false;
	private int stepBase = 0;
	/**
	 * Only ever increases. Readings of 120 and then 80 leave 120 on screen.
	 */
	private int maxSteps = 0;
	private boolean autoStart = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bench_pedometer);
		initViews();
		// The service is connected and measurement is started before any button is pressed, so
		// data can arrive at once.
		commander.connect();
		commander.setMeasureType("SJM");
		commander.startMeasure();
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		commander.sendCommand3();
		commander.shutdownService();
		// The step count lives in a shared PedometerData instance, so it is reset here to keep it
		// from carrying over past this screen.
		PedometerData.getInstance().setStepsNumber(0);
	}

	private void initViews() {
		stepCountView = (TextView) findViewById(R.id.bar4);
		logView = (TextView) findViewById(R.id.bar7);
		statusView = (TextView) findViewById(R.id.ask_doctor);
		clearLogButton = (Button) findViewById(R.id.bar1);
		syncButton = (Button) findViewById(R.id.bar2);
		stopButton = (Button) findViewById(com.sellarel.mchat.R.id.barrier);
		refreshButton = (Button) findViewById(R.id.battery_status);
		clearLogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the log before sending command type 1, so only replies that arrive after
				// the click remain visible.
				logBuffer = "";
				logView.setText(logBuffer);
				commander.sendCommandType1();
			}
		});
		syncButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commander.sendCommandType3();
			}
		});
		stopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commander.sendCommand3();
				logView.setText("");
				logBuffer = "";
			}
		});
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commander.startMeasure();
			}
		});
		// Shows the current maximum, which is 0 on first creation.
		stepCountView.setText("" + maxSteps);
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
			switch (msg.arg1) {
			case 2:
				if (msg.obj instanceof byte[]) {
					byte seg[] = (byte[]) msg.obj;
					String time = new Date(System.currentTimeMillis())
							.toLocaleString();
					String data = new String(seg);
				}
				break;
			case 4:
				if (msg.obj instanceof byte[]) {
					String data = new String((byte[]) msg.obj);
				}
				break;
			}
			String content = "";
			if ((msg.obj instanceof byte[])) {
				content = msg.obj == null ? "" : new String((byte[]) msg.obj);
				content = "[" + content + "]";
			} else if (msg.obj instanceof String) {
				// String payloads carry arg2 in brackets, with a suffix for -2 or -1. For example,
				// "abc" with arg2 -1 gives "abc[-1]Not receiving data".
				content = (String) msg.obj + "[" + msg.arg2 + "]";
				if (msg.arg2 == -2)
					content += "Check code error";
				if (msg.arg2 == -1)
					content += "Not receiving data";
			}
			// Unlike the oxygen ring screen, every data message is logged whatever its arg1.
			logBuffer += content + "\r\n";
			// The step count is re-read from PedometerData on each data message, and the view is
			// updated only when the count exceeds the shown maximum.
			if(PedometerData.getInstance().getStepsNumber() > maxSteps){
				maxSteps = PedometerData.getInstance().getStepsNumber();
				stepCountView.setText(""+maxSteps);
			}
			logView.setText(logBuffer);
			break;
		case 512:
			// connection state change, arg1 holds the state code
			statusView.setText("" + msg.arg1);
			switch (msg.arg1) {
			case 1011:
				statusView.setText("... connecting...");
				break;
			case 1012:
				statusView.setText("connected");
				Log.v("PedometerActivity", "connect succeed...");
				if (autoConnect)
					commander.sendCommand3();
				break;
			case 1007:
			case 1014:
				statusView.setText("disconnected...");
				break;
			case 1013:
				statusView.setText("connect failed...");
				Log.v("PedometerActivity", "connect failed...");
				break;
			case 1002:
				statusView.setText("searching...");
				break;
			case 1006:
				statusView.setText("search error..");
				break;
			case 1005:
				statusView.setText("search finished ");
				break;
			}
			break;
		case 513:
			// With autoConnect on, the first listed device is opened directly; otherwise the
			// device list dialog is refreshed.
			if (autoConnect) {
				String[] devices = commander.getDevices();
				commander.openDevice(devices[0]);
			} else {
				connector.refresh();
			}
			break;
		}
	}
}
