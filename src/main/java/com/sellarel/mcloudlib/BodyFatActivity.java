/*
 * An Android screen that drives a Bluetooth body-fat scale through a BluetoothSearcher. On
 * creation it starts a connection, loads saved personal settings into the shared BFData singleton,
 * and wires the buttons. Each button either sends a command through the searcher and shows that
 * command's bytes as hex in commandView, or opens a dialog that edits BFData before a send.
 * Replies arrive as messages in onMessage. Status codes update the status line, and the command
 * buttons stay disabled until a connected code arrives. Data replies are appended to a running log
 * shown in resultView, and the end of a search triggers selection of the strongest device.
 */
package com.sellarel.mcloudlib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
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

import com.sellarel.mcloud.background.bodyfat.BFData;
import com.sellarel.mcloud.background.util.BluetoothUtils;
import com.sellarel.mcloud.background.util.IOUtils;
import com.sellarel.mcloud.background.util.LogFile;
import com.sellarel.mcloud.rafy.R;

import java.util.Date;

public class BodyFatActivity extends BaseActivity {
	private TextView commandView, resultView, statusView, infoView; // 命令输出、结果输出
	private Button itemButton, logoButton, contextButton, dividerButton,
			imageButton, leftButton;
	private Button subtitleButton; // 返回
	private EditText hexInput; // 命令输入框
	/**
	 * Created during construction, before onCreate; the same searcher instance is handed to the
	 * deviceListDialog below, so both act on one Bluetooth session.
	 */
	private BluetoothSearcher searcher = new BluetoothSearcher(this);
	private boolean exitOnFinish = false;
	private DeviceListDialog deviceListDialog = new DeviceListDialog(this, searcher);
	/**
	 * Text of every reply line received since the last clearFields call; it is rewritten into
	 * resultView after each data message.
	 */
	private String logBuffer = "";
	private boolean pending = false;
	private LogFile logFile = new LogFile();
	/**
	 * When set, a successful connection is followed by searcher.sendCommand3(); nothing in this
	 * class sets it.
	 */
	private boolean stopSearchOnConnect = false;
	/**
	 * Holds this activity so the disconnect alert built in onMessage has a context to show in.
	 */
	private Context context;
	/**
	 * The only value passed to showSettingsDialog, so that method's id check always matches in the
	 * calls shown.
	 */
	private int dialogId = 0;

	private int defaultIndex = 1;
	/**
	 * Maps a physical-quality value of 0, 1 or 2 to its radio button id, in the same order as the
	 * rgHealth listener in bindDialogFields.
	 */
	private int groups[] = { R.id.bs_result_flag_iv,
			R.id.bs_select_after_breakfast, R.id.bs_select_after_dinner };
	/**
	 * Maps sex 0 to bs_select_all and 1 to bs_select_before_breakfast, matching the values the
	 * rgSex listener writes.
	 */
	private int sexs[] = { R.id.bs_select_all,
			R.id.bs_select_before_breakfast };

	/**
	 * Looks up views in two resource classes and then disables the command buttons; this must run
	 * before bindListeners, which uses these fields.
	 */
	private void initViews() {
		// 初始化界面
		commandView = (TextView) findViewById(R.id.CTRL);
		resultView = (TextView) findViewById(R.id.SHIFT);
		statusView = (TextView) findViewById(com.sellarel.mchat.R.id.action_bar_title);
		infoView = (TextView) findViewById(R.id.abl_app_bar_layout);
		hexInput = (EditText) findViewById(com.sellarel.mchat.R.id.about_content);
		itemButton = (Button) findViewById(R.id.about_item);
		logoButton = (Button) findViewById(R.id.about_logo);
		contextButton = (Button) findViewById(com.sellarel.mchat.R.id.action_context_bar);
		dividerButton = (Button) findViewById(com.sellarel.mchat.R.id.action_divider);
		imageButton = (Button) findViewById(com.sellarel.mchat.R.id.action_image);
		leftButton = (Button) findViewById(com.sellarel.mchat.R.id.action_left);
		subtitleButton = (Button) findViewById(com.sellarel.mchat.R.id.action_bar_subtitle);
		// subtitleButton is not disabled here, so the exit button works before any device
		// connects.
		disableButtons();
	}

	/**
	 * 显示是否连接设备的状态
	 */
	private void disableButtons() {
		Button[] btns = { itemButton, logoButton, contextButton,
				dividerButton, imageButton, leftButton };
		for (Button btn : btns) {
			btn.setEnabled(false);
		}
	}

	private void enableButtons() {
		Button[] btns = { itemButton, logoButton, contextButton, dividerButton,
				imageButton, leftButton };
		for (Button btn : btns) {
			btn.setEnabled(true);
		}
	}

	/**
	 * 注册监听
	 */
	private void bindListeners() {
		// 绑定按钮事件
		ButtonClickListener btnListener = new ButtonClickListener();
		itemButton.setOnClickListener(btnListener);
		logoButton.setOnClickListener(btnListener);
		contextButton.setOnClickListener(btnListener);
		dividerButton.setOnClickListener(btnListener);
		imageButton.setOnClickListener(btnListener);
		leftButton.setOnClickListener(btnListener);
		// 返回
		subtitleButton.setOnClickListener(btnListener);
		// Tapping the status text asks the searcher to open its default device, which gives a
		// manual way to connect.
		statusView.setOnClickListener(btnListener);
		commandView.setOnClickListener(btnListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bench_body_fat);
		// Select-only mode on the device list dialog; status code 256 in onMessage is what shows
		// the list.
		deviceListDialog.setSelectOnly(true);
		LibraryInitializer.getInstance();
		context = this;
		// 设备启动时连接近的蓝牙
		searcher.connect();
		// The measure type is set after connect() is called, so the searcher must not need it at
		// the very start of connecting.
		searcher.setMeasureType("mCloud-W");
		this.initViews();
		this.bindListeners();
		// Runs after the views exist, although it only fills BFData; the settings dialog reads
		// these values when it opens.
		loadSettings();
	}

	private void loadSettings() {
		SharedPreferences sp = getSharedPreferences("bfdata",
				Context.MODE_PRIVATE);
		// Missing keys fall back to 0, so on first launch group, quality, sex, age and height are
		// all 0.
		BFData.getInstance().setGroup(sp.getInt("group", 0));
		BFData.getInstance().setPhysicalQuality(
				sp.getInt("quality", 0));
		BFData.getInstance().setSex(sp.getInt("sex", 0));
		BFData.getInstance().setAge(sp.getInt("age", 0));
		BFData.getInstance().setHeight(sp.getInt("height", 0));
	}

	private void clearFields() {
		// 清空界面显示
		commandView.setText("");
		resultView.setText("");
		infoView.setText("");
		// Also resets the log buffer, so the next reply starts a fresh result list instead of
		// appending to earlier output.
		logBuffer = "";
	}

	private void showUnitDialog() {
		// 显示单位设置
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The dialog is shown before its content view is set; the layout is swapped in on the
		// already visible window.
		dialog.show();
		LinearLayout dialogView = (LinearLayout) layoutInflater.inflate(
				R.layout.bench_body_fat_unit, null);
		dialog.getWindow().setContentView(dialogView);
		RadioGroup rgType = (RadioGroup) dialogView
				.findViewById(R.id.bs_measure_state);
		Button btnCancel = (Button) dialogView
				.findViewById(R.id.bs_history_trend_list);
		Button btnSend = (Button) dialogView
				.findViewById(R.id.bs_history_trend_recent_chart);
		// Picking a unit stores 0 for kg or 1 for the other unit in BFData at once and previews
		// that unit's command. Cancel therefore does not restore the earlier unit.
		rgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.bs_select_before_sleep:
					BFData.getInstance().setUnit(0);
					commandView.setText(IOUtils
							.bytesToHexString(BluetoothUtils.MEASURE_CMD_UNIT_KG));
					break;
				case R.id.bs_select_dawn:
					BFData.getInstance().setUnit(1);
					commandView
							.setText(IOUtils
									.bytesToHexString(BluetoothUtils.MEASURE_CMD_UNIT_BANG));
					break;
				}

			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// Only the send button issues the command; closing with cancel leaves the chosen
				// unit stored but sends nothing.
				searcher.sendCommandType5b();
			}
		});
	}

	private void showSettingsDialog(int dialogId) {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		// The dialog is shown before this check, so a non-matching id would leave an empty dialog
		// on screen.
		if (dialogId == this.dialogId) {
			LinearLayout dialogView = (LinearLayout) layoutInflater.inflate(
					R.layout.bench_body_fat_settings, null);
			dialog.getWindow().setContentView(dialogView);
			bindDialogFields(dialogView, dialog);
		}
	}

	private void bindDialogFields(LinearLayout dialogView, final Dialog dialog) {
		// 设置组别
		final EditText etGroup = (EditText) dialogView
				.findViewById(R.id.bs_result_details_time_tv);
		// 设置年龄
		final EditText etAge = (EditText) dialogView
				.findViewById(R.id.bs_select_before_dinner);
		// 设置身高
		final EditText etHeight = (EditText) dialogView
				.findViewById(R.id.bs_select_before_lunch);
		// 设置身体素质
		final RadioGroup rgHealth = (RadioGroup) dialogView
				.findViewById(R.id.bs_result_eat_etTV);
		// 设置性别
		final RadioGroup rgSex = (RadioGroup) dialogView
				.findViewById(R.id.bs_select_after_lunch);
		// 初始化
		etGroup.setText(BFData.getInstance().getGroup() + "");
		etAge.setText(BFData.getInstance().getAge() + "");
		etHeight.setText(BFData.getInstance().getHeight() + "");
		// Stored values index the lookup arrays directly, so physical quality must be 0 to 2 and
		// sex 0 or 1. Any other stored number throws ArrayIndexOutOfBoundsException here.
		rgHealth.check(groups[BFData.getInstance().getPhysicalQuality()]);
		rgSex.check(sexs[BFData.getInstance().getSex()]);

		final Button btnCancel = (Button) dialogView
				.findViewById(R.id.bs_history_trend_list);
		final Button btnSend = (Button) dialogView
				.findViewById(R.id.bs_history_trend_recent_chart);
		// Radio changes go into BFData at once, so dismissing with btnCancel does not undo them.
		rgHealth.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.bs_result_flag_iv:
					BFData.getInstance().setPhysicalQuality(0);
					break;
				case R.id.bs_select_after_breakfast:
					BFData.getInstance().setPhysicalQuality(1);
					break;
				case R.id.bs_select_after_dinner:
					BFData.getInstance().setPhysicalQuality(2);
					break;
				}
			}
		});
		// Any checked id outside the two known buttons leaves the stored sex unchanged.
		rgSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.bs_select_before_breakfast:// 女性
					BFData.getInstance().setSex(1);
					break;
				case R.id.bs_select_all:// 男性
					BFData.getInstance().setSex(0);
					break;
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				dialog.dismiss();
			}
		});
		btnSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Text fields are written only here, before the personal data is sent; an empty or
				// non-numeric field keeps the dialog open and sends nothing.
				try {
					BFData.getInstance().setGroup(
							parseInput(etGroup.getText().toString()));
					BFData.getInstance()
							.setAge(parseInput(etAge.getText().toString()));
					BFData.getInstance().setHeight(
							parseInput(etHeight.getText().toString()));
				} catch (NumberFormatException e) {
					return;
				}
				dialog.dismiss();
				// The hex preview is taken from BFData after the three fields are set, so it shows
				// the personal data as it is when sendCommandType2b runs.
				commandView.setText(IOUtils.bytesToHexString(BFData
						.getInstance().getPersonalData()));
				searcher.sendCommandType2b();
			}
		});
	}

	private int parseInput(String text) {
		// Leading signs are accepted, so a value such as "-5" passes. Blank text, decimals and
		// numbers beyond the int range throw NumberFormatException, which the send handler
		// catches.
		return Integer.parseInt(text);
	}

	@Override
	public void finish() {
		// The scale is sent command 3 and the service is shut down after the activity is marked
		// finishing, on every finish, not only the exit button's.
		super.finish();
		searcher.sendCommand3();
		searcher.shutdownService();
	}

	/**
	 * Lists each found device with its RSSI, opens the one with the highest RSSI, and reports the
	 * choice in resultView.
	 */
	private void selectStrongestDevice() {
		String resultName = new String();
		String tmp = "";
		final String[] devices = searcher.getDevices();
		final Integer[] rssi = searcher.getRssiList(); // 获得所有设备的Rssi
		int max = 0;
		int maxIndex = 0;
		// Returns quietly when either list is empty; the loop then assumes devices has at least as
		// many entries as rssi.
		if (devices.length == 0 || rssi.length == 0) {
			return;
		}
		max = rssi[0];
		maxIndex = 0;
		// The comparison is strict, so on a tie the earlier device wins. Example: rssi {-70, -55,
		// -55} starts at -70, moves to index 1 at -55, and keeps index 1.
		for (int i = 0; i < rssi.length; i++) {
			tmp += (devices[i] + rssi[i] + "\r\n");
			if (rssi[i] > max) {
				maxIndex = i;
				max = rssi[i];
			}
		}
		resultName = devices[maxIndex];
		// 去掉 '|' 之前的前缀
		if (resultName.contains("|")) {
			// Keeps only the text after the first '|'. Example: "scale|00:11:22" becomes
			// "00:11:22", which is the value passed to openDevice.
			resultName = resultName.substring(resultName.indexOf('|') + 1);
		}
		searcher.openDevice(resultName);
		// 显示
		tmp = tmp + "select: " + resultName + rssi[maxIndex];
		resultView.setText(tmp);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The process is killed only after the exit button has set this flag; an ordinary back-out
		// leaves the process alive.
		if (exitOnFinish) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * A single instance serves every clickable view and dispatches on the view id. Several cases
	 * clear the output fields first, so each command's reply appears alone.
	 */
	final class ButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String sendData = "";
			switch (v.getId()) {
			case R.id.about_item: // 解析输入的十六进制指令
				sendData = hexInput.getText().toString();
				IOUtils.hexStringToBytes(sendData);
				break;
			case R.id.about_logo: // 查询终端
				clearFields();
				searcher.sendCommandType1();
				commandView.setText(IOUtils
						.bytesToHexString(BluetoothUtils.MEASURE_CMD_QUERY_TERMINAL));
				break;
			case com.sellarel.mchat.R.id.action_bar_subtitle: // 退出
				exitOnFinish = true;
				finish();
				break;
			case com.sellarel.mchat.R.id.action_bar_title:
				searcher.openDefaultDevice();
				break;
			case com.sellarel.mchat.R.id.action_context_bar:// 设置组别,身高,身体素质等
				clearFields();
				// Passing the field makes the id check in showSettingsDialog pass, so the settings
				// layout is always inflated.
				showSettingsDialog(dialogId);
				break;
			case com.sellarel.mchat.R.id.action_divider:// 母婴模式
				clearFields();
				searcher.sendCommandType3b();
				commandView
						.setText(IOUtils
								.bytesToHexString(BluetoothUtils.MEASURE_CMD_MATERNAL_AND_CHILD));
				break;
			case com.sellarel.mchat.R.id.action_image:// 测量数据
				clearFields();
				showUnitDialog();
				break;
			case com.sellarel.mchat.R.id.action_left: // 获取设备型号
				searcher.sendCommandType6c();
				commandView.setText(IOUtils
						.bytesToHexString(BluetoothUtils.MEASURE_CMD_MODEL_QUERY));
				break;
			}
		}
	}

	@Override
	public void onMessage(Message msg) {
		// 256 and 258 show and hide the device list, 514 carries reply data, and 512 carries
		// connection status in arg1.
		switch (msg.what) {
		case 256:
			deviceListDialog.showDeviceList();
			break;
		case 258:
			deviceListDialog.dismissDialog();
			break;
		case 514:
			// 输出消息
			String msuContent = "";
			switch (msg.arg1) {
			// For arg1 2 a byte reply is also appended to the log file as local time, a tab and
			// the bytes decoded with the platform charset.
			case 2:
				logoButton.setEnabled(true);
				if (msg.obj instanceof byte[]) {
					byte[] data = (byte[]) msg.obj;
					Date nowTime = new Date(System.currentTimeMillis());
					String time = nowTime.toLocaleString();
					String read = new String(data);
					logFile.writeFile(time + "\t" + read);
				}
				break;
			// Both arg1 2 and 3 re-enable the terminal query button, so it can be pressed again
			// after a reply.
			case 3:
				logoButton.setEnabled(true);
				break;
			}
			// Byte payloads are shown in brackets. String payloads are shown with arg2 in
			// brackets, followed by an error note or a status description.
			if (msg.obj instanceof byte[]) {
				String str_res = (msg.obj == null ? "" : new String(
						(byte[]) msg.obj));
				Log.i("bfdata", "bffata" + (byte[]) msg.obj);
				msuContent = "[" + str_res + "]";
			} else if (msg.obj instanceof String) {
				String str = (String) msg.obj;
				msuContent = str + "[" + msg.arg2 + "]";
				if (msg.arg2 == -2) {
					msuContent = msuContent + "Check code error";
				}
				if (msg.arg2 == -1) {
					msuContent = msuContent + "Not receiving data";
				}
				// Only the high four bits of arg2 choose the status text. Example: arg2 0x85 = 133
				// gives 133 >> 4 = 8, the low-battery text.
				if (msg.arg2 >= 0 && msg.arg1 > 0) {
					msuContent = msuContent + describeStatus(msg.arg2 >> 4);
				}
			}
			// Lines accumulate until clearFields, so results from several replies stay visible
			// together.
			logBuffer = logBuffer + msuContent + "\r\n";
			resultView.setText(logBuffer); // 显示数据
			break;

		// 连接状态
		case 512:
			// The raw code is shown first; the known codes below replace it with text, while
			// unknown codes stay visible as numbers.
			statusView.setText(msg.arg1 + "");
			switch (msg.arg1) {
			// Connection success is the only place the command buttons are enabled again after
			// initViews disabled them.
			case 1012:
				statusView.setText("connected");
				enableButtons();
				Log.v("Bodyfat", "connect succeed...");
				if (stopSearchOnConnect) {
					searcher.sendCommand3();
				}
				break;
			case 1011:
				statusView.setText("... connecting...");
				break;
			case 1005:
				// 搜索结束，选择信号最强的设备
				statusView.setText("search finished ");
				// The end of a search starts automatic selection, so no device pick is needed from
				// the user.
				selectStrongestDevice();
				break;
			case 1013:
				statusView.setText("connect failed...");
				Log.v("Bodyfat", "connect failed...");
				break;
			case 1007:
			// Both disconnect codes show the same alert, built on the activity context saved in
			// onCreate.
			case 1014:
				statusView.setText("disconnected...");
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("提示");
				builder.setMessage("连接断开,请检查设备是否正常工作,不要离设备太远");
				builder.show();
				break;
			case 1006:
				statusView.setText("search error..");
				break;
			case 1002:
				statusView.setText("searching...");
				break;
			}
			break;
		}
	}

	private String describeStatus(int index) {
		String result = "终端正常过载电池电量低";
		// Wraps negative nibbles into 0 to 15, for example -8 becomes 8. The caller shown only
		// passes values of 0 or more.
		if (index < 0) {
			index = index + 16;
		}
		switch (index) {
		case 0:
			result = "终端正常";
			break;
		case 8:
			result = "电池电量低";
			break;
		case 1:
			result = "过载";
			break;
		}
		// Indexes other than 0, 1 and 8 return the combined default text naming all three states.
		return result;
	}
}
