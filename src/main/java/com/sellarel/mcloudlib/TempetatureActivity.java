/*
 * Drives a Bluetooth temperature device from a test screen. The constructor builds the
 * BluetoothSearcher and its DeviceListDialog, and onCreate connects, sets the measure type and
 * binds the views. Each button click clears the display, disables the command buttons, sends a
 * numbered command and shows its bytes in hex. Replies arrive in onMessage: code 512 carries
 * connection state in arg1, 513 can open the first device, and 514 carries received data that
 * re-enables the buttons. After the last data package arrives, delayHandler waits one second and
 * sends a delete command; the exit button ends with the process being killed.
 */
package com.sellarel.mcloudlib;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sellarel.mcloud.background.temperature.TemperatureData;
import com.sellarel.mcloud.background.util.BluetoothUtils;
import com.sellarel.mcloud.background.util.IOUtils;
import com.sellarel.mcloud.background.util.LogFile;
import com.sellarel.mcloud.rafy.R;

import java.util.Date;

public class TempetatureActivity extends BaseActivity {


    /**
     * Shared with deviceListDialog; every command, connection and shutdown call goes through this
     * one instance.
     */
    private BluetoothSearcher bluetoothClient = null;
    /**
     * Set only by the exit button; onDestroy then kills the whole process.
     */
    private boolean exitRequested = false;

    private DeviceListDialog deviceListDialog;

    /** display 1 */
    private TextView commandText;
    /** display 2 */
    private TextView logText;
    private TextView statusText;
    private TextView appBarText;
    private EditText contentEdit;

    private Button startButton;
    private Button queryButton;
    private Button lineChartButton;
    private Button listButton;
    private Button allTimesButton;
    private Button totalButton;
    private Button inputButton;
    private Button subtitleButton;
    /**
     * Received lines, newest first; emptied by clearDisplay.
     */
    private String receiveLog = "";

    /**
     * True after a disconnect or search error; while it is true, tapping statusText reopens the
     * default device.
     */
    private boolean disconnected;
    private LogFile logFile;

    /**
     * Starts false; when true, code 513 opens the first listed device and a successful connection
     * sends sendCommand3.
     */
    private boolean autoConnect;
    private boolean listMode;

    private Context context;

    private int spare;

    /**
     * Must run after setContentView and before bindClickListeners, since both later steps use
     * these fields. The buttons start disabled until a connection is reported.
     */
    private void initViews() {
        commandText = (TextView) findViewById(R.id.CTRL);
        logText = (TextView) findViewById(R.id.SHIFT);
        statusText = (TextView) findViewById(com.sellarel.mchat.R.id.action_bar_title);
        appBarText = (TextView) findViewById(R.id.abl_app_bar_layout);
        contentEdit = (EditText) findViewById(com.sellarel.mchat.R.id.about_content);

        startButton = (Button) findViewById(R.id.about_item);
        queryButton = (Button) findViewById(R.id.about_logo);
        lineChartButton = (Button) findViewById(R.id.bloodsugar_history_trend_line_chart);
        listButton = (Button) findViewById(R.id.bloodsugar_history_trend_list);
        allTimesButton = (Button) findViewById(R.id.bloodsugar_history_trend_month_all_times);
        totalButton = (Button) findViewById(R.id.bloodsugar_history_trend_month_total);
        inputButton = (Button) findViewById(R.id.bloodsugar_input_etTV);
        subtitleButton = (Button) findViewById(com.sellarel.mchat.R.id.action_bar_subtitle);
        disableButtons();
    }

    /**
     * Only the seven command buttons are switched; subtitleButton, the exit button, stays usable
     * even while a command is pending.
     */
    private void disableButtons() {
        for (Button command : new Button[] { startButton, queryButton,
                lineChartButton, listButton, allTimesButton, totalButton,
                inputButton }) {
            command.setEnabled(false);
        }
    }

    private void enableButtons() {
        for (Button command : new Button[] { startButton, queryButton,
                lineChartButton, listButton, allTimesButton, totalButton,
                inputButton }) {
            command.setEnabled(true);
        }
    }

    /**
     * One listener serves every control and dispatches on the view id; statusText and commandText
     * are clickable too.
     */
    private void bindClickListeners() {
        final ButtonClickListener buttonClickListener = new ButtonClickListener();
        startButton.setOnClickListener(buttonClickListener);
        queryButton.setOnClickListener(buttonClickListener);
        lineChartButton.setOnClickListener(buttonClickListener);
        listButton.setOnClickListener(buttonClickListener);
        allTimesButton.setOnClickListener(buttonClickListener);
        totalButton.setOnClickListener(buttonClickListener);
        inputButton.setOnClickListener(buttonClickListener);
        subtitleButton.setOnClickListener(buttonClickListener);
        statusText.setOnClickListener(buttonClickListener);
        commandText.setOnClickListener(buttonClickListener);
    }

    /**
     * The Bluetooth client is built in the constructor and shared with the DeviceListDialog, so it
     * exists before onCreate calls connect on it.
     */
    public TempetatureActivity(){
        bluetoothClient = new BluetoothSearcher(this);
        deviceListDialog = new DeviceListDialog(this, bluetoothClient);

        disconnected = false;

        logFile = new LogFile();

        autoConnect = false;
        listMode = false;

        spare = 0;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bench_temperature);
        LibraryInitializer.getInstance();
        context = TempetatureActivity.this;
        bluetoothClient.connect();
        bluetoothClient.setMeasureType("mCloud-T");

        initViews();
        bindClickListeners();
    }

    /**
     * Also drops the accumulated receive history, so each new command starts with an empty log
     * view.
     */
    private void clearDisplay() {
        commandText.setText("");
        logText.setText("");
        appBarText.setText("");
        receiveLog = "";
    }

    @Override
    public void finish() {
        // Cancels a pending delayed delete so it cannot send to the device after shutdown starts.
        delayHandler.removeMessages(0);
        super.finish();
        bluetoothClient.sendCommand3();
        bluetoothClient.shutdownService();
    }

    @Override
    protected void onDestroy() {
        delayHandler.removeMessages(0);
        super.onDestroy();
        // Only the exit button leads here with the flag set; a normal close leaves the process
        // running.
        if (exitRequested)
            Process.killProcess(Process.myPid());
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 256: {
                break;
            }
            case 513: {
                if (autoConnect) {
                    String[] devices = bluetoothClient.getDevices();
                    // Opens only the first entry; the other devices returned are ignored.
                    bluetoothClient.openDevice(devices[0]);
                }
                break;
            }
            case 512: {
                disconnected = false;
                // The raw code is shown first and replaced for known codes, so an unlisted code
                // such as 1003 stays visible as "1003".
                statusText.setText(msg.arg1 + "");
                switch (msg.arg1) {
                    case 1002:
                        statusText.setText("searching...");
                        break;
                    case 1005:
                        statusText.setText("search finished ");
                        break;
                    case 1012:
                        statusText.setText("connected");
                        enableButtons();
                        Log.v("tempetature","connect succeed...");
                        if (autoConnect)
                            bluetoothClient.sendCommand3();
                        break;
                    case 1013:
                        statusText.setText("connect failed...");
                        Log.v("tempetature","connect failed...");
                        break;
                    case 1007:
                    // Both codes count as a lost connection: the flag is set and an alert is
                    // shown.
                    case 1014:
                        disconnected = true;
                        statusText.setText("disconnected...");
                        AlertDialog.Builder ad = new AlertDialog.Builder(context);
                        ad.setTitle("提示");
                        ad.setMessage("连接断开,请检查设备是否正常工作,不要离设备太远");
                        ad.show();
                        break;
                    case 1006:
                        disconnected = true;
                        statusText.setText("search error..");
                        break;
                    case 1011:
                        statusText.setText("... connecting...");
                        break;

                }

                break;
            }
            case 514: {

                // Any data reply unlocks the buttons that the click handler disabled.
                enableButtons();

                String receiveText = "";

                if (msg.obj instanceof byte[]) {
                    receiveText = "[" + (msg.obj == null ? "" : new String((byte[]) msg.obj)) + "]";
                } else if (msg.obj instanceof String) {
                    // A String packet is shown with arg2 in brackets, and the status label is
                    // added when arg1 is not -1.
                    String packet = (String) msg.obj;
                    receiveText = packet + "[" + msg.arg2 + "]";

                    if(msg.arg1!=-1)
                        receiveText = receiveText+getStatusText(msg.arg2);

                    // For arg2 -2 or -1, getStatusText adds nothing, because -2 >> 4 and -1 >> 4
                    // are both -1 and fall to the default case; only the error text is added.
                    if(msg.arg2==-2)
                        receiveText = receiveText+"Check code error";

                    if(msg.arg2==-1)
                        receiveText = receiveText+"Not receiving data";
                }

                // Prepending keeps the newest reply at the top.
                receiveLog = receiveText + "\r\n" + receiveLog;

                logText.setText(receiveLog);

                switch (msg.arg1) {
                    case 3: {
                        queryButton.setEnabled(true);
                        break;
                    }
                    case 2: {
                        queryButton.setEnabled(true);
                        // Only a byte payload with arg1 2 is saved, as local time, a tab, then the
                        // payload text.
                        if (msg.obj instanceof byte[]) {
                            String dateTime = new Date(
                                    System.currentTimeMillis()).toLocaleString();
                            byte[] data = ((byte[]) msg.obj);
                            String receiver = new String(data);
                            logFile.writeFile(dateTime + "\t" + receiver);
                        }
                        break;
                    }
                }
                // Fires once the data says the last package is in and arg1 is positive; message 0
                // reaches delayHandler after 1000 ms.
                if(TemperatureData.getInstance().isLastPackage()&&msg.arg1>0){
                    delayHandler.sendEmptyMessageDelayed(0,1000);
                }
                break;
            }
            case 258: {

                break;
            }
        }
    }

    /**
     * The label is chosen by the value shifted right by four bits, e.g. 0x45 gives 4 and 0x13
     * gives 1; shifted values 2, 3, 8 and above, and negatives, give an empty string.
     */
    private String getStatusText(int deviceStatus){
        String statusText = "";
        switch (deviceStatus >> 4){
            case 0:
                statusText = "空闲";
                break;
            case 1:
                statusText = "测量状态";
                break;
            case 4:
                statusText = "电池电压过低";
                break;
            case 5:
                statusText = "校时出错";
                break;
            case 6:
                statusText = "温度过低";
                break;
            case 7:
                statusText = "温度过高";
                break;
            default:
                break;
        }
        return statusText;
    }

    final class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.about_logo: {
                    listMode = false;
                    clearDisplay();
                    disableButtons();
                    bluetoothClient.sendCommandType1();
                    commandText.setText(IOUtils.bytesToHexString(BluetoothUtils.MEASURE_CMD_TEMPERATURE_QUERY_TERMINAL));
                    break;
                }
                case R.id.about_item: {
                    clearDisplay();
                    disableButtons();
                    // Marks the send type before the start command goes out; listButton is
                    // re-enabled right after disableButtons so the measurement can be stopped
                    // before any reply.
                    TemperatureData.getInstance().setSendType(true);
                    listButton.setEnabled(true);
                    bluetoothClient.sendCommandType2();
                    commandText.setText(IOUtils.bytesToHexString(BluetoothUtils.MEASURE_CMD_TEMPERATURE_START));
                    break;
                }
                case R.id.CTRL: {
                    listMode = false;
                    break;
                }
                case R.id.bloodsugar_history_trend_line_chart: {
                    listMode = false;
                    clearDisplay();
                    disableButtons();
                    listButton.setEnabled(true);
                    bluetoothClient.sendCommandType2();
                    commandText.setText(IOUtils.bytesToHexString(BluetoothUtils.MEASURE_CMD_TEMPERATURE_START));
                    break;
                }
                case R.id.bloodsugar_history_trend_list: {
                    listMode = true;
                    // Unlike the other commands, this one leaves the display and button states as
                    // they are.
                    bluetoothClient.sendCommandType3();// 停测试
                    commandText.setText(IOUtils.bytesToHexString(BluetoothUtils.MEASURE_CMD_TEMPERATURE_STOP));

                    break;
                }
                case R.id.bloodsugar_history_trend_month_all_times: {
                    listMode = false;
                    clearDisplay();
                    disableButtons();
                    bluetoothClient.sendCommandType8();
                    commandText.setText(IOUtils.bytesToHexString(TemperatureData
                            .getInstance().getCalabrateCmd()));
                    break;
                }
                case R.id.bloodsugar_history_trend_month_total: {
                    listMode = false;
                    clearDisplay();
                    disableButtons();
                    bluetoothClient.sendCommandType5();
                    commandText.setText(IOUtils.bytesToHexString(BluetoothUtils.MEASURE_CMD_TEMPERATURE_RESEND_LAST_DATA));
                    break;
                }
                case R.id.bloodsugar_input_etTV: {
                    listMode = false;
                    clearDisplay();
                    disableButtons();
                    // The delete number is set before getDeleteResultCmd, so the hex shown matches
                    // the command built for 0xff; the delayed handler uses 0x01 instead.
                    TemperatureData.getInstance().setDeleteNumber(0xff);
                    commandText.setText(IOUtils.bytesToHexString(TemperatureData.getInstance().getDeleteResultCmd()));
                    bluetoothClient.sendCommandType7();
                    break;
                }
                case com.sellarel.mchat.R.id.action_bar_subtitle: {
                    listMode = false;
                    // Setting the flag before finish makes onDestroy kill the process.
                    exitRequested = true;
                    finish();
                    break;
                }
                case com.sellarel.mchat.R.id.action_bar_title: {
                    listMode = false;
                    // Reconnects only after a reported disconnect or search error; otherwise a tap
                    // does nothing.
                    if (disconnected)
                        bluetoothClient.openDefaultDevice();
                    break;
                }
            }
        }
    }

    Handler delayHandler =new Handler(){
        // Message 0 is posted from onMessage after the last package. It resets the package type,
        // sets delete number 0x01, clears the screen and sends the delete command, with the hex
        // shown first.
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch(msg.what){
                case 0:
                    TemperatureData.getInstance().setPackageType(false);

                    TemperatureData.getInstance().setDeleteNumber(0x01);

                    clearDisplay();
                    disableButtons();

                    commandText.setText(IOUtils.bytesToHexString(TemperatureData.getInstance().getDeleteResultCmd()));
                    bluetoothClient.sendCommandType7();

                    break;
            }
        }
    };
}
