/*
 * Runs a command bench for a device object: buttons send numbered commands, and the replies come
 * back as messages that are decoded and shown as text. Each button click builds a small payload
 * and sends one command code. onMessage receives connection-state and reply messages; formatReply
 * turns known reply types into readable text, and setStatusText writes that text into the view
 * paired with the command code. All reply text collects in logBuffer, which most clicks clear
 * first. A settings dialog edits the shared FrameHeader, sends it and any filled-in identifier
 * strings to the device, and persists it through SharedPreferences.
 */
package com.sellarel.mcloudlib;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sellarel.mcloud.data.bean.java.EcgSlice;
import com.sellarel.mcloud.data.bean.java.Event;
import com.sellarel.mcloud.data.bean.java.HeartRate;
import com.sellarel.mcloud.data.bean.java.MachineState;
import com.sellarel.mcloud.background.ecg.data.Record;
import com.sellarel.mcloud.data.bean.java.VRG;
import com.sellarel.mcloud.background.util.IOUtils;
import com.sellarel.mcloud.background.util.MyTimeStamp;
import com.sellarel.mcloudlib.ecg.FrameHeader;

import java.util.Date;

/**
 * 命令测试
 * 
 */
public class ECGActivity extends BaseActivity {

    /**
     * Shows replies to command 103. Two buttons send that code, the close button and the
     * action_text button, so both of their replies land here.
     */
    private TextView  actionBarText;

    /**
     * Shows the connection state. The raw arg1 code of each 512 message is written first, then
     * replaced by a label if the code is a known one.
     */
    private TextView  askDoctorText;

    /**
     * Buttons and text views come in pairs. Each button sends one command code, and setStatusText
     * writes replies of that code into its paired view. For example, dividerButton sends 0 and
     * presenterText shows type-0 replies.
     */
    private Button    dividerButton;

    private TextView  presenterText;

    private Button    modeBarButton;

    private TextView  modeBarStubText;

    private Button    layoutButton;

    private TextView  centerText;

    private Button    configureButton;

    private TextView  ivText;

    private Button    ivLeftButton;

    private TextView  leftText;

    private Button    leftImageButton;

    private TextView  leftMessageText;

    private Button    leftTextButton;

    private TextView  rightText;

    private Button    rightImageButton;

    private TextView  rightImageText;

    private Button    appointmentTimeButton;

    private Button    arrowButton;

    private Button    rightInputButton;

    private TextView  rightMeasureText;

    private Button    moreButton;

    private TextView  rightTextView;

    private Button    rightTextButton;

    private TextView  titleText;

    private Button    titleLeftButton;

    private TextView  titleRightText;

    private Button    actionsButton;

    private TextView  chooserContentText;

    private Button    mainButton;

    private TextView  addText;

    private Button    addFriendButton;

    private TextView  addressInfoText;

    private Button    advertiseButton;

    private TextView  agreementText;

    private Button    albumButton;

    private TextView  alertTitleText;

    private Button    alignBoundsButton;

    private TextView  alignMarginsText;

    private Button    allButton;

    private TextView  allEventText;

    private Button    alwaysButton;

    private TextView  anchorText;

    private Button    animCheckButton;

    private TextView  animText;

    private Button    animViewButton;

    private TextView  progressText;

    private Button    askButton;

    private Button    actionTextButton;

    private Button    closeButton;

    /**
     * 设备对象
     */
    private BluetoothSearcher device;

    /**
     * Shown on message 256 and dismissed on 258. It is refreshed on 513 when deviceLinked is
     * false.
     */
    private DeviceListDialog  deviceListDialog;

    /**
     * 用于保存接收到的数据
     */
    private String            logBuffer   = "";

    /**
     * searchError becomes true only for state code 1006, and every other 512 message clears it.
     * deviceLinked chooses, on 513, between opening the first listed device and refreshing the
     * list. On a 1012 state it also decides whether sendCommand3 is sent.
     */
    private boolean           searchError = false,
                              deviceLinked = false;

    /**
     * A position in this array equals a header.status value from 0 to 3. The order must stay in
     * step with the values the rbNation listener writes.
     */
    private int[]             nationIds   = new int[] { com.sellarel.mchat.R.id.btGallery, com.sellarel.mchat.R.id.btIvBack,
            com.sellarel.mchat.R.id.btIvSave, com.sellarel.mchat.R.id.btMsgSend };
    /**
     * Indexed by header.version, so only 0 and 1 are valid. The order matches the values the rbSex
     * listener writes.
     */
    private int[]             sexIds      = new int[] { com.sellarel.mcloud.rafy.R.id.bs_select_all,
            com.sellarel.mcloud.rafy.R.id.bs_select_before_breakfast };
    /**
     * Indexed by header.reserved, so only 0 and 1 are valid. The order matches the rbPacer
     * listener.
     */
    private int[]             pacerIds    = new int[] { com.sellarel.mchat.R.id.btCmtSend, com.sellarel.mchat.R.id.btFwdClose };

    public ECGActivity() {
        // The device and deviceListDialog are created in the constructor with a reference to this
        // activity, before onCreate runs.
        device = new BluetoothSearcher(this);
        // The dialog receives the same device instance that the rest of this activity sends
        // commands through.
        deviceListDialog = new DeviceListDialog(this, device);
    }

    /**
     * Order matters. setContentView must run before initViews, or findViewById returns null and
     * bindListeners then throws on the null buttons. The device calls run last, against the object
     * created in the constructor.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.sellarel.mcloud.rafy.R.layout.bench_ecg);
        /**
         * 控件的初始化
         */
        initViews();
        /**
         * 注册相应控件的监听
         */
        bindListeners();
        // 连接服务
        device.connect();
        // 设置设备类型
        device.setMeasureType("mCloud-ECG");

        // 开始测量
        device.startMeasure();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // sendCommand3 runs before shutdownService; swapping them would issue the command after
        // the service has been shut down.
        device.sendCommand3();

        device.shutdownService();
    }

    /**
     * 控件的初始化方法
     */
    private void initViews() {

        // Ids come from several R classes. Each cast must match the widget type in the inflated
        // layout, or a ClassCastException is thrown here.
        askDoctorText = (TextView) findViewById(com.sellarel.mcloud.rafy.R.id.ask_doctor);

        dividerButton = (Button) findViewById(com.sellarel.mchat.R.id.action_menu_divider);
        presenterText = (TextView) findViewById(com.sellarel.mchat.R.id.action_menu_presenter);
        modeBarButton = (Button) findViewById(com.sellarel.mchat.R.id.action_mode_bar);

        modeBarStubText = (TextView) findViewById(com.sellarel.mchat.R.id.action_mode_bar_stub);
        layoutButton = (Button) findViewById(com.sellarel.mchat.R.id.actionbarLayoutId);
        centerText = (TextView) findViewById(com.sellarel.mcloud.rafy.R.id.actionbar_center);
        configureButton = (Button) findViewById(com.sellarel.mchat.R.id.actionbar_configure);
        ivText = (TextView) findViewById(com.sellarel.mchat.R.id.actionbar_iv);
        ivLeftButton = (Button) findViewById(com.sellarel.mcloud.rafy.R.id.actionbar_iv_left);
        leftText = (TextView) findViewById(com.sellarel.widget.R.id.actionbar_left);
        leftImageButton = (Button) findViewById(com.sellarel.mcloud.rafy.R.id.actionbar_left_img);
        leftMessageText = (TextView) findViewById(com.sellarel.subscribe.R.id.actionbar_left_message);
        leftTextButton = (Button) findViewById(com.sellarel.mcloud.rafy.R.id.actionbar_left_text);
        rightText = (TextView) findViewById(com.sellarel.mchat.R.id.actionbar_right);
        rightImageButton = (Button) findViewById(com.sellarel.mcloud.rafy.R.id.actionbar_right_image);
        rightImageText = (TextView) findViewById(com.sellarel.subscribe.R.id.actionbar_right_img);
        appointmentTimeButton = (Button) findViewById(com.sellarel.subscribe.R.id.appointment_time_content);
        arrowButton = (Button) findViewById(com.sellarel.mchat.R.id.arrow);

        // right
        rightInputButton = (Button) findViewById(com.sellarel.mcloud.rafy.R.id.actionbar_right_input);
        rightMeasureText = (TextView) findViewById(com.sellarel.mchat.R.id.actionbar_right_measure);
        moreButton = (Button) findViewById(com.sellarel.mcloud.rafy.R.id.actionbar_right_more);
        rightTextView = (TextView) findViewById(com.sellarel.mcloud.rafy.R.id.actionbar_right_text);
        rightTextButton = (Button) findViewById(com.sellarel.mcloud.rafy.R.id.actionbar_right_txt);
        titleText = (TextView) findViewById(com.sellarel.profile.R.id.actionbar_title);
        titleLeftButton = (Button) findViewById(com.sellarel.mcloud.rafy.R.id.actionbar_title_left);
        titleRightText = (TextView) findViewById(com.sellarel.mcloud.rafy.R.id.actionbar_title_right);
        actionsButton = (Button) findViewById(com.sellarel.mchat.R.id.actions);
        chooserContentText = (TextView) findViewById(com.sellarel.mchat.R.id.activity_chooser_view_content);

        // main
        mainButton = (Button) findViewById(com.sellarel.subscribe.R.id.activity_main);
        addText = (TextView) findViewById(com.sellarel.mchat.R.id.add);
        addFriendButton = (Button) findViewById(com.sellarel.mcloud.rafy.R.id.add_friend);

        addressInfoText = (TextView) findViewById(com.sellarel.subscribe.R.id.address_info);
        advertiseButton = (Button) findViewById(com.sellarel.mchat.R.id.advertise_switcher);
        agreementText = (TextView) findViewById(com.sellarel.mcloud.rafy.R.id.agreement);
        albumButton = (Button) findViewById(com.sellarel.mcloud.rafy.R.id.album);

        alertTitleText = (TextView) findViewById(com.sellarel.mchat.R.id.alertTitle);
        alignBoundsButton = (Button) findViewById(com.sellarel.mchat.R.id.alignBounds);
        alignMarginsText = (TextView) findViewById(com.sellarel.mchat.R.id.alignMargins);
        allButton = (Button) findViewById(com.sellarel.mcloud.rafy.R.id.all);
        allEventText = (TextView) findViewById(com.sellarel.mcloud.rafy.R.id.all_event);
        alwaysButton = (Button) findViewById(com.sellarel.mchat.R.id.always);
        anchorText = (TextView) findViewById(com.sellarel.mcloud.rafy.R.id.anchor);

        // animation
        animCheckButton = (Button) findViewById(com.sellarel.mcloud.rafy.R.id.anim_check);
        animText = (TextView) findViewById(com.sellarel.mcloud.rafy.R.id.anim_l);
        animViewButton = (Button) findViewById(com.sellarel.mcloud.rafy.R.id.anim_view);

        // 进度条
        progressText = (TextView) findViewById(com.sellarel.mcloud.rafy.R.id.apb_progress);

        askButton = (Button) findViewById(com.sellarel.mcloud.rafy.R.id.ask);

        actionTextButton = (Button) findViewById(com.sellarel.mchat.R.id.action_text);
        closeButton = (Button) findViewById(com.sellarel.mchat.R.id.action_mode_close_button);

        actionBarText = (TextView) findViewById(com.sellarel.mcloud.rafy.R.id.actionbar);

    }

    /**
     * 注册相应控件的监听方法
     */
    private void bindListeners() {
        // One listener instance serves every button and branches on the clicked view's id. A
        // button not registered here never sends anything. The text views are display-only and get
        // no listener.
        ECGClickListener clickListener = new ECGClickListener();
        dividerButton.setOnClickListener(clickListener);
        modeBarButton.setOnClickListener(clickListener);
        layoutButton.setOnClickListener(clickListener);
        configureButton.setOnClickListener(clickListener);
        ivLeftButton.setOnClickListener(clickListener);
        leftImageButton.setOnClickListener(clickListener);
        leftTextButton.setOnClickListener(clickListener);
        rightImageButton.setOnClickListener(clickListener);
        appointmentTimeButton.setOnClickListener(clickListener);
        arrowButton.setOnClickListener(clickListener);
        rightInputButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        rightTextButton.setOnClickListener(clickListener);
        titleLeftButton.setOnClickListener(clickListener);
        actionsButton.setOnClickListener(clickListener);

        // main
        mainButton.setOnClickListener(clickListener);
        addFriendButton.setOnClickListener(clickListener);
        advertiseButton.setOnClickListener(clickListener);
        albumButton.setOnClickListener(clickListener);

        alignBoundsButton.setOnClickListener(clickListener);
        allButton.setOnClickListener(clickListener);
        alwaysButton.setOnClickListener(clickListener);

        // animation
        animCheckButton.setOnClickListener(clickListener);
        animViewButton.setOnClickListener(clickListener);

        askButton.setOnClickListener(clickListener);

        actionTextButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);

    }

    /**
     * 命令发送的点击事件
     */
    final class ECGClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            // Most branches clear logBuffer before sending. That way the paired view starts fresh
            // with the replies to this command.
            case com.sellarel.mchat.R.id.action_menu_divider: {
                logBuffer = "";
                device.sendCommand(0);
                break;
            }
            case com.sellarel.mchat.R.id.action_mode_bar: {
                logBuffer = "";
                device.sendCommand(1);
                break;
            }
            case com.sellarel.mchat.R.id.actionbarLayoutId: {
                logBuffer = "";
                // Command 2 carries the 7-byte local time built by currentTimeBytes.
                device.sendData(2, currentTimeBytes());
                break;
            }
            case com.sellarel.mchat.R.id.actionbar_configure: {
                logBuffer = "";
                device.sendCommand(3);
                break;
            }
            case com.sellarel.mcloud.rafy.R.id.actionbar_iv_left: {
                logBuffer = "";
                device.sendCommand(4);
                break;
            }
            case com.sellarel.mcloud.rafy.R.id.actionbar_left_img: {
                logBuffer = "";
                // The payload is a single byte of value 1.
                byte[] lights = new byte[] { 1 };
                device.sendData(5, lights);
                break;
            }
            case com.sellarel.mcloud.rafy.R.id.actionbar_left_text: {
                logBuffer = "";
                device.sendCommand(8);
                break;
            }
            case com.sellarel.mcloud.rafy.R.id.actionbar_right_image: {
                logBuffer = "";
                device.sendCommand(9);
                break;
            }
            // Neither this branch nor the next clears logBuffer, so replies to commands 11 and 10
            // are appended after any earlier text.
            case com.sellarel.mchat.R.id.arrow:
                device.sendCommand(11);
                break;
            case com.sellarel.subscribe.R.id.appointment_time_content: {
                device.sendCommand(10);
                break;
            }
            case com.sellarel.mcloud.rafy.R.id.actionbar_right_input: {
                logBuffer = "";
                // Commands 15 and 17 send the bytes of a short zero from IOUtils.shortToByteArray.
                device.sendData(15, IOUtils.shortToByteArray((short) 0));
                break;
            }
            case com.sellarel.mcloud.rafy.R.id.actionbar_right_more: {
                logBuffer = "";
                // Sends two bytes: the first stays 0 and the second is 0x0e, which is 14.
                byte[] repeats = new byte[2];
                repeats[1] = 0x0e;
                device.sendData(16, repeats);
                break;
            }
            case com.sellarel.mcloud.rafy.R.id.actionbar_right_txt: {
                logBuffer = "";
                device.sendData(17, IOUtils.shortToByteArray((short) 0));
                break;
            }
            case com.sellarel.mcloud.rafy.R.id.actionbar_title_left: {
                logBuffer = "";
                // Commands 53 to 56 and 58 send the bytes of int 0 from IOUtils.intToByteArray.
                device.sendData(53, IOUtils.intToByteArray(0));
                break;
            }
            case com.sellarel.mchat.R.id.actions: {
                logBuffer = "";
                device.sendData(54, IOUtils.intToByteArray(0));
                break;
            }
            case com.sellarel.subscribe.R.id.activity_main: {
                logBuffer = "";
                device.sendData(55, IOUtils.intToByteArray(0));
                break;
            }
            case com.sellarel.mcloud.rafy.R.id.add_friend: {
                logBuffer = "";
                device.sendData(56, IOUtils.intToByteArray(0));
                break;
            }
            case com.sellarel.mchat.R.id.advertise_switcher: {
                logBuffer = "";
                byte[] params = new byte[4];
                // The copy assumes intToByteArray returns at least 4 bytes, or arraycopy throws.
                // The last byte is then overwritten with 0x3c (60), giving three zero bytes
                // followed by 60.
                System.arraycopy(IOUtils.intToByteArray(0), 0, params, 0, 4);
                params[3] = 0x3c;
                device.sendData(57, params);
                break;
            }
            case com.sellarel.mcloud.rafy.R.id.album: {
                logBuffer = "";
                device.sendData(58, IOUtils.intToByteArray(0));
                break;
            }
            case com.sellarel.mchat.R.id.alignBounds: {
                logBuffer = "";
                byte[] blood = IOUtils.intToByteArray(0);
                // Keeps only the first two bytes of the int conversion, so command 59 gets a
                // 2-byte payload of zeros.
                byte[] dest = new byte[2];
                dest[0] = blood[0];
                dest[1] = blood[1];
                device.sendData(59, dest);
                break;
            }
            case com.sellarel.mcloud.rafy.R.id.all: {
                logBuffer = "";
                // Three bytes: two from the short conversion and a third set to 0. A new array is
                // already zero-filled, so that last assignment only makes the value explicit.
                byte[] data = new byte[3];
                System.arraycopy(IOUtils.shortToByteArray(0), 0, data, 0, 2);
                data[2] = 0;
                device.sendData(60, data);
                break;
            }
            case com.sellarel.mchat.R.id.always: {
                logBuffer = "";
                // Commands 100, 101 and 102 each send one byte of value 1.
                byte[] data = new byte[1];
                data[0] = 1;
                device.sendData(100, data);
                break;
            }
            case com.sellarel.mcloud.rafy.R.id.anim_check: {
                logBuffer = "";
                byte[] data = new byte[1];
                data[0] = 1;
                device.sendData(101, data);
                break;
            }
            case com.sellarel.mcloud.rafy.R.id.anim_view: {
                logBuffer = "";
                byte[] data = new byte[1];
                data[0] = 1;
                device.sendData(102, data);
                break;
            }
            case com.sellarel.mcloud.rafy.R.id.ask: {
                // Reloads the stored values into the shared FrameHeader before the dialog reads
                // it. Any unsaved in-memory changes, such as radio choices from a cancelled
                // dialog, are overwritten here.
                loadPreferences();
                showSettingsDialog();
                break;
            }
            case com.sellarel.mchat.R.id.action_mode_close_button: {
                logBuffer = "";
                byte[] data = new byte[4];
                // Code 103 with payload {1,0,0,0}. The action_text branch below sends {1,1,2,0}
                // under the same code.
                data[0] = 0x01;
                device.sendData(103, data);
                break;
            }
            case com.sellarel.mchat.R.id.action_text: {
                logBuffer = "";
                byte[] data = new byte[4];
                data[0] = 0x01;
                data[1] = 0x01;
                data[2] = 0x02;
                device.sendData(103, data);
                break;
            }

            default:
                break;
            }
        }
    }

    /**
     * 拿到当前时间的时间戳
     */
    private byte[] currentTimeBytes() {
        // The Date getters count years from 1900 and months from 0, hence the +1900 and +1. Each
        // field takes one byte, using the local time zone. A four-digit year Y is split into Y/100
        // and Y%100, both below 100, so each fits in a byte.
        byte[] bytes = new byte[7];
        Date now = new Date();
        int year = now.getYear() + 1900;
        int month = now.getMonth() + 1;
        int day = now.getDate();
        int hour = now.getHours();
        int minute = now.getMinutes();
        int seconds = now.getSeconds();
        Log.d("ECGActivity", "year =" + year + "month =" + month + "day = " + day + "hour = " + hour + "minute =" + minute + "seconds" + seconds);

        // The remaining fields copy straight into bytes. For example, hour 23 and minute 5 give
        // bytes[4]=23 and bytes[5]=5.
        bytes[0] = (byte) (year / 100);
        bytes[1] = (byte) (year % 100);
        bytes[2] = (byte) month;
        bytes[3] = (byte) day;
        bytes[4] = (byte) hour;
        bytes[5] = (byte) minute;
        bytes[6] = (byte) seconds;

        return bytes;
    }

    /**
     * Dispatches on msg.what. Codes 256, 258 and 513 drive the device list. Code 512 carries a
     * connection-state code in arg1. Code 514 carries a reply whose command type is in arg1 and
     * whose payload is in obj.
     */
    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
        case 256:
            deviceListDialog.showDeviceList();
            break;
        case 258:
            deviceListDialog.dismissDialog();
            break;
        case 513:
            if (deviceLinked) {
                // Needs at least one entry; an empty array throws ArrayIndexOutOfBoundsException
                // at devices[0].
                String[] devices = device.getDevices();
                device.openDevice(devices[0]);
            } else {
                deviceListDialog.refresh();
            }
            break;
        case 512:
            // connection state change, state code in arg1
            searchError = false;
            // Codes without a case below stay visible as the bare number.
            askDoctorText.setText(msg.arg1 + "");
            switch (msg.arg1) {
            case 1007:
                askDoctorText.setText("disconnected...");
                break;
            case 1002:
                askDoctorText.setText("searching...");
                break;
            case 1005:
                askDoctorText.setText("search finished ");
                break;
            case 1006:
                // The only place searchError turns true; the next 512 message resets it before
                // this switch.
                searchError = true;
                askDoctorText.setText("search error..");
                break;
            case 1014:
                askDoctorText.setText("disconnected...");
                break;
            case 1011:
                askDoctorText.setText("... connecting...");
                break;
            case 1012:
                askDoctorText.setText("connected");
                Log.v("ECGActivity", "connect succeed...");
                // When deviceLinked is set, sendCommand3 is issued as soon as the connected state
                // arrives.
                if (deviceLinked) {
                    device.sendCommand3();
                }
                break;
            case 1013:
                askDoctorText.setText("connect failed...");
                Log.v("ECGActivity", "connect failed...");
                break;
            }
            break;
        case 514:
            // reply data, command type in arg1
            String result = "";
            switch (msg.arg1) {
            case 2:
                if (msg.obj instanceof byte[]) {
                    byte[] date = (byte[]) msg.obj;
                    String d = new Date(System.currentTimeMillis()).toLocaleString();
                    d = new String(date);
                }
                break;
            case 4:
                if (msg.obj instanceof byte[]) {
                    byte[] time = (byte[]) msg.obj;
                    String d = new String(time);
                }
                break;
            }
            // A byte-array payload goes through formatReply when arg1 is positive, and is used
            // as-is when arg1 is zero or negative. Either way it becomes a String using the
            // platform default charset. For example, type 9 with {0x32} yields "[50%]". If obj is
            // neither a byte array nor a String, result stays empty and only a line break is
            // added.
            if (msg.obj instanceof byte[]) {
                byte[] raw = null;
                if (msg.arg1 > 0) {
                    raw = formatReply(msg.arg1, (byte[]) msg.obj);
                } else {
                    raw = (byte[]) msg.obj;
                }
                result = "[" + (msg.obj == null ? "" : new String(raw)) + "]";
            } else if (msg.obj instanceof String) {
                // A String payload gets arg2 in brackets, and two arg2 values add a note. A String
                // "x" with arg2 -1 yields "x[-1]Not receiving data".
                result = (String) msg.obj + "[" + msg.arg2 + "]";
                if (msg.arg2 == -2) {
                    result += "Check code error";
                }
                if (msg.arg2 == -1) {
                    result += "Not receiving data";
                }
            }
            // logBuffer spans messages, so the target view shows every reply since the last clear.
            // The whole buffer, not just the new line, is written into the view for arg1.
            logBuffer += result + "\r\n";
            setStatusText(msg.arg1, logBuffer);
            break;
        }
    }

    /**
     * Picks the view by command type. Types with no case, such as 10, 11, 12, 13 or 52, change no
     * view. Their line still stays in logBuffer and appears in whichever view the next mapped
     * reply writes.
     */
    private void setStatusText(int type, String text) {
        switch (type) {
        case 0:
            this.presenterText.setText(text);
            return;
        case 1:
            this.modeBarStubText.setText(text);
            return;
        case 2:
            this.centerText.setText(text);
            return;
        case 3:
            this.ivText.setText(text);
            return;
        case 4:
            this.leftText.setText(text);
            return;
        case 5:
            this.leftMessageText.setText(text);
            return;
        case 8:
            this.rightText.setText(text);
            return;
        case 9:
            this.rightImageText.setText(text);
            return;
        case 15:
            this.rightMeasureText.setText(text);
            return;
        case 16:
            this.rightTextView.setText(text);
            return;
        case 17:
            this.titleText.setText(text);
            return;
        case 53:
            this.titleRightText.setText(text);
            return;
        case 54:
            this.chooserContentText.setText(text);
            return;
        case 55:
            this.addText.setText(text);
            return;
        case 56:
            this.addressInfoText.setText(text);
            return;
        case 57:
            this.agreementText.setText(text);
            return;
        case 58:
            this.alertTitleText.setText(text);
            return;
        case 59:
            this.alignMarginsText.setText(text);
            return;
        case 60:
            this.allEventText.setText(text);
            return;
        case 100:
            this.anchorText.setText(text);
            return;
        case 101:
            this.animText.setText(text);
            return;
        case 102:
            this.progressText.setText(text);
            return;
        case 103:
            this.actionBarText.setText(text);
            return;
        }
    }

    /**
     * Converts a reply into text bytes by command type. Unknown types return the array unchanged.
     * onMessage only passes a non-null array, so the null guards matter only for other callers.
     */
    private byte[] formatReply(int dataType, byte[] raw) {
        switch (dataType) {
        case 53:
        case 58:
            if (raw == null) {
                break;
            }
            // Parses the whole array as an EcgSlice; its toString is encoded with the default
            // charset.
            raw = EcgSlice.read(raw, 0, raw.length).toString().getBytes();

            break;
        case 9:
            // Needs at least one byte, and raw[0] is read as a signed byte. For example, 0x4B
            // gives "75%".
            int percent = raw[0];
            raw = (percent + "%").getBytes();
            break;
        case 8:
            StringBuilder sb = new StringBuilder();
            // byteToUnsignInt maps each byte to 0..255, and the method needs at least two bytes.
            // For example, {0x20, 0xFF} gives "剩余:32M\r\n总共:255M".
            int size = IOUtils.byteToUnsignInt(raw[0]);
            sb.append("剩余:").append(size).append("M\r\n");
            size = IOUtils.byteToUnsignInt(raw[1]);
            sb.append("总共:").append(size).append("M");
            raw = sb.toString().getBytes();
            break;
        case 55:
            if (raw == null) {
                break;
            }
            // Parses from offset 0; any extra bytes after what MachineState.read consumes are not
            // looked at here.
            raw = MachineState.read(raw, 0).toString().getBytes();
            break;
        case 52:
            raw = HeartRate.read(raw, 0).toString().getBytes();
            break;
        case 54:
            if (raw == null) {
                break;
            }
            raw = new VRG(raw, 0, raw.length).toString().getBytes();
            break;
        case 56:
            if (raw == null) {
                break;
            }
            // The first two bytes are a short, and events are parsed from offset 2 to the end. The
            // short is shifted left 16 before MyTimeStamp converts it, putting it in the upper
            // half of an int. A short of 1 becomes 65536.
            Event[] events = Event.readArray(raw, 2, raw.length);
            sb = new StringBuilder();
            sb.append("开始时间 :"
                    + MyTimeStamp.getTimeStringShort(MyTimeStamp.getGapByTimeStamp(IOUtils.byteArrayToShort(raw, 0) << 16))
                    + "\r\n");
            for (int i = 0; i < events.length; i++) {
                sb.append(events[i].toString()).append("\r\n");
            }
            raw = sb.toString().getBytes();

            break;
        case 57:
            if (raw == null) {
                break;
            }
            // The whole array is parsed as consecutive HeartRate entries, one text line each.
            HeartRate[] evts = HeartRate.readArray(raw, 0, raw.length);
            sb = new StringBuilder();
            for (int i = 0; i < evts.length; i++) {
                sb.append(evts[i].toString()).append("\r\n");
            }
            raw = sb.toString().getBytes();
            break;
        case 15:
            // Same pattern for Record entries; an array too short for any record gives an empty
            // string.
            Record[] rs = Record.readArray(raw, 0, raw.length);
            sb = new StringBuilder();
            for (Record r : rs) {
                sb.append(r.toString()).append("\r\n");
            }
            raw = sb.toString().getBytes();
            break;
        }

        return raw;
    }

    /**
     * Fills the singleton FrameHeader from the "ecgdata" preferences, so every holder of the
     * header sees the change. Keys pair with fields as stored, for example "sex" with version and
     * "id" with serialNumber. Missing keys give 0 or an empty string.
     */
    private void loadPreferences() {
        FrameHeader header = FrameHeader.getInstance();
        SharedPreferences preferences = getSharedPreferences("ecgdata", Context.MODE_PRIVATE);
        // The cast keeps only the low byte of each stored int.
        header.version = (byte) preferences.getInt("sex", 0);
        header.type = (byte) preferences.getInt("age", 0);
        header.command = (byte) preferences.getInt("height", 0);
        header.flag = (byte) preferences.getInt("weight", 0);
        header.reserved = (byte) preferences.getInt("pacer", 0);
        header.status = (byte) preferences.getInt("nation", 0);
        header.deviceName = preferences.getString("name", "");
        header.serialNumber = preferences.getString("id", "");
        header.model = preferences.getString("his_id", "");
        header.manufacturer = preferences.getString("bed_id", "");
        header.firmware = preferences.getString("nation_id", "");
        header.hardware = preferences.getString("welfare_id", "");
        header.macAddress = preferences.getString("bar_id", "");
    }

    /**
     * Mirror of loadPreferences with the same key-to-field pairs, so a saved header reloads
     * unchanged. Byte fields widen to int with their sign, so -1 is stored as -1. commit writes
     * synchronously; its boolean result is not checked here.
     */
    private void savePreferences() {
        FrameHeader header = FrameHeader.getInstance();
        SharedPreferences preferences = getSharedPreferences("ecgdata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("sex", header.version);
        editor.putInt("age", header.type);
        editor.putInt("height", header.command);
        editor.putInt("weight", header.flag);
        editor.putInt("nation", header.status);
        editor.putInt("pacer", header.reserved);
        editor.putString("name", header.deviceName);
        editor.putString("id", header.serialNumber);
        editor.putString("his_id", header.model);
        editor.putString("bed_id", header.manufacturer);
        editor.putString("nation_id", header.firmware);
        editor.putString("welfare_id", header.hardware);
        editor.putString("bar_id", header.macAddress);
        editor.commit();
    }

    /**
     * 显示设置对话框
     */
    private void showSettingsDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        Dialog dialog = new Dialog(ECGActivity.this);
        // requestWindowFeature must run before any content is set on the window. The layout is
        // inflated with a null parent, so its root layout parameters are not resolved against a
        // container.
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.show();
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(com.sellarel.mcloud.rafy.R.layout.bench_ecg_settings, null);
        dialog.getWindow().setContentView(linearLayout);
        bindSettingsDialog(linearLayout, dialog);
    }

    /**
     * Fills the dialog from the shared header and installs its listeners. Radio choices are
     * written into the header at once, while the text fields are read only when the OK button is
     * clicked.
     */
    private void bindSettingsDialog(LinearLayout linearLayout, Dialog dialog) {
        // view
        EditText btCancel = (EditText) linearLayout.findViewById(com.sellarel.mchat.R.id.btCancel);
        RadioGroup rbSex = (RadioGroup) linearLayout.findViewById(com.sellarel.mcloud.rafy.R.id.bs_select_after_lunch);
        EditText btClose = (EditText) linearLayout.findViewById(com.sellarel.mcloud.rafy.R.id.bs_select_before_dinner);
        EditText btFwdClose = (EditText) linearLayout.findViewById(com.sellarel.mcloud.rafy.R.id.bs_select_before_lunch);
        EditText btFwdSend = (EditText) linearLayout.findViewById(com.sellarel.mchat.R.id.btFwdSend);
        RadioGroup rbNation = (RadioGroup) linearLayout.findViewById(com.sellarel.mchat.R.id.btGPS);
        RadioGroup rbPacer = (RadioGroup) linearLayout.findViewById(com.sellarel.mchat.R.id.btClose);
        EditText btId = (EditText) linearLayout.findViewById(com.sellarel.mchat.R.id.btOkay);
        EditText btHisId = (EditText) linearLayout.findViewById(com.sellarel.mchat.R.id.btRegister);
        EditText btBedId = (EditText) linearLayout.findViewById(com.sellarel.mchat.R.id.btSearch);
        EditText btNationId = (EditText) linearLayout.findViewById(com.sellarel.mchat.R.id.btSend);
        EditText btWelfareId = (EditText) linearLayout.findViewById(com.sellarel.mchat.R.id.btTopicHome);
        EditText btBarId = (EditText) linearLayout.findViewById(com.sellarel.mchat.R.id.btTopicReload);

        final FrameHeader header = FrameHeader.getInstance();

        // String concatenation turns a null deviceName into the text "null". Byte fields print as
        // signed decimals.
        btCancel.setText(header.deviceName + "");
        btClose.setText(header.type + "");
        btFwdClose.setText(header.command + "");
        btFwdSend.setText(header.flag + "");

        // Precondition: status must be 0 to 3, and version and reserved must be 0 or 1, or the
        // array lookup throws. These check calls run before the listeners are attached, so they do
        // not rewrite the header.
        rbNation.check(nationIds[header.status]);
        rbSex.check(sexIds[header.version]);
        rbPacer.check(pacerIds[header.reserved]);

        btId.setText(header.serialNumber);
        btHisId.setText(header.model);
        btBedId.setText(header.manufacturer);
        btNationId.setText(header.firmware);
        btWelfareId.setText(header.hardware);
        btBarId.setText(header.macAddress);

        Button btCmtCancel = (Button) linearLayout.findViewById(com.sellarel.mcloud.rafy.R.id.bs_history_trend_list);
        Button btCmtOk = (Button) linearLayout.findViewById(com.sellarel.mcloud.rafy.R.id.bs_history_trend_recent_chart);

        // Anonymous classes below can only capture final locals, hence these copies.
        final EditText finalBtCancel = btCancel;
        final EditText finalBtClose = btClose;
        final EditText finalBtFwdClose = btFwdClose;
        final EditText finalBtFwdSend = btFwdSend;
        final EditText finalBtId = btId;
        final EditText finalBtHisId = btHisId;
        final EditText finalBtBedId = btBedId;
        final EditText finalBtNationId = btNationId;
        final EditText finalBtWelfareId = btWelfareId;
        final EditText finalBtBarId = btBarId;

        final Dialog finalDialog = dialog;
        final FrameHeader finalHeader = header;
        // Any id outside the switch, including -1 when the group is cleared, leaves version
        // unchanged.
        rbSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                case com.sellarel.mcloud.rafy.R.id.bs_select_all:
                    finalHeader.version = 0;
                    break;
                case com.sellarel.mcloud.rafy.R.id.bs_select_before_breakfast:
                    finalHeader.version = 1;
                    break;

                }
            }

        });
        rbPacer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {

                case com.sellarel.mchat.R.id.btCmtSend:
                    finalHeader.reserved = 0;
                    break;
                case com.sellarel.mchat.R.id.btFwdClose:
                    finalHeader.reserved = 1;
                    break;
                }

            }
        });
        rbNation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                case com.sellarel.mchat.R.id.btGallery:
                    finalHeader.status = 0;
                    break;
                case com.sellarel.mchat.R.id.btIvBack:
                    finalHeader.status = 1;
                    break;
                case com.sellarel.mchat.R.id.btIvSave:
                    finalHeader.status = 2;
                    break;
                case com.sellarel.mchat.R.id.btMsgSend:
                    finalHeader.status = 3;
                    break;

                }

            }
        });

        // Cancel only dismisses the dialog. Radio edits already sit in the shared header and
        // persist in memory until loadPreferences next overwrites them.
        btCmtCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finalDialog.dismiss();
            }
        });

        View.OnClickListener finalOkListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Assigned before the try, so deviceName changes even when a number field fails to
                // parse and the dialog stays open.
                header.deviceName = finalBtCancel.getText().toString();

                // toInt uses Integer.parseInt, so an empty or non-numeric field throws
                // NumberFormatException here, which is caught. The dialog then stays open and nothing is sent or
                // saved. The cast keeps only the low byte, so 300 becomes 44.
                try {
                    header.type = (byte) toInt(finalBtClose.getText().toString());

                    header.command = (byte) toInt(finalBtFwdClose.getText().toString());

                    header.flag = (byte) toInt(finalBtFwdSend.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }

                // Reached only after all three numbers parse, so a bad entry keeps the dialog open
                // for correction.
                finalDialog.dismiss();

                // The header goes out as command 12. Each non-empty identifier then goes as a
                // separate command 13 packet, tagged 1 to 6 in field order. Empty fields are
                // neither sent nor copied into the header.
                byte[] data = header.toBytes();
                device.sendData(12, data);

                String sid = finalBtId.getText().toString();

                if (sid.length() > 0) {
                    header.serialNumber = sid;
                    byte[] buffer = encodeStringPacket(1, sid);
                    device.sendData(13, buffer);
                }

                String hisId = finalBtHisId.getText().toString();
                if (hisId.length() > 0) {
                    header.model = hisId;
                    byte[] buffer = encodeStringPacket(2, hisId);
                    device.sendData(13, buffer);
                }

                String bedId = finalBtBedId.getText().toString();
                if (bedId.length() > 0) {
                    header.manufacturer = bedId;
                    byte[] buffer = encodeStringPacket(3, bedId);
                    device.sendData(13, buffer);
                }

                String nationId = finalBtNationId.getText().toString();
                if (nationId.length() > 0) {
                    header.firmware = nationId;
                    byte[] buffer = encodeStringPacket(4, nationId);
                    device.sendData(13, buffer);
                }

                String welfareId = finalBtWelfareId.getText().toString();
                if (welfareId.length() > 0) {
                    header.hardware = welfareId;
                    byte[] buffer = encodeStringPacket(5, welfareId);
                    device.sendData(13, buffer);
                }

                String barId = finalBtBarId.getText().toString();
                if (barId.length() > 0) {
                    header.macAddress = barId;
                    byte[] buffer = encodeStringPacket(6, barId);
                    device.sendData(13, buffer);
                }

                // Runs after the sends and stores the whole header, including the radio choices
                // made in this dialog.
                savePreferences();
            }
        };
        btCmtOk.setOnClickListener(finalOkListener);
    }

    // 1 id byte followed by up to 20 bytes of text
    private byte[] encodeStringPacket(int id, String txt) {
        // Text bytes use the default charset. Text longer than 20 bytes is cut to its first 20,
        // and shorter text leaves zero padding. For example, id 2 with "AB" gives
        // {2,'A','B',0,...}, 21 bytes in all.
        byte[] buffer = new byte[21];
        buffer[0] = (byte) id;
        byte[] data = txt.getBytes();
        System.arraycopy(data, 0, buffer, 1, Math.min(data.length, 20));
        return buffer;
    }

    private int toInt(String txt) {
        // parseInt accepts an optional sign. It throws NumberFormatException for empty text,
        // spaces, other characters or values outside the int range, and the OK handler catches
        // that.
        return Integer.parseInt(txt);
    }
}
