/*
 * Runs a live fetal monitor session. Decoded frames arrive in LmtpStreamListener. onDataReceived
 * packs their flags, marks events on the chart, appends the frame to the open record and posts
 * message 1001 to the handler, which updates the text views. Meanwhile a Timer task runs every 100
 * ms and, after new data, adds a chart point on every second tick and updates the elapsed time.
 * The start button opens a record and tells the device worker to start the wav recording. Stopping
 * finishes the record and swaps in the result fragment. Bluetooth loss and low battery bring up a
 * confirm dialog.
 */
package com.sellarel.cloud.measure.fetalmonitor;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.util.WakeLockHelper;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.MeasureServiceManager;
import com.sellarel.cloud.measure.fetalmonitor.controller.FetalMonitorEditController;
import com.sellarel.cloud.measure.fetalmonitor.controller.FetalMonitorRecorder;
import com.sellarel.cloud.measure.fetalmonitor.util.FetalFrame;
import com.sellarel.cloud.measure.fetalmonitor.widget.MonitorView;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.background.blefetalmonitor.BleFetalMonitor;
import com.sellarel.mcloud.data.bean.dbtable.FetalMonitor;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.ConfirmDialog;
import com.taltavel.lmtpdecorder.DecodeListener;
import com.taltavel.lmtpdecorder.frame.FrameInfo;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The host must be a MeasureActivity. onAttach casts it, and later code reads its device, module
 * proxy and bluetooth state.
 */
public class FetalMonitorMeasureFragment extends MeasureBaseFragment implements
        View.OnClickListener {

    private MeasureActivity activity;

    private View rootView;

    private Button startButton;
    private TextView unfindText;
    private TextView heartRateText;
    private TextView tocoText;
    private TextView moveText;
    private TextView timeText;
    private TextView resetTocoView;
    private TextView moveAddView;
    private MonitorView chartView;
    private LinkedList<FetalFrame> samples; // 图形显示数据
    /**
     * Holds the confirm dialog now on screen. showDialog reads it to allow only one dialog at a
     * time, and the button callbacks dismiss it.
     */
    private Dialog dialog;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.activity = (MeasureActivity) activity;
        // These objects are built here, before any view exists. onCreateView hands the samples
        // list to the chart, and the sampling timer needs a fresh wrapper on each attach.
        recorder = new FetalMonitorRecorder(); // 数据管理员
        samplingThread = new RecordSamplingThread();
        samples = new LinkedList<>(); // 图形显示数据
        // Registers the frame listener and the status callback with the shared device actor.
        // Frames can only arrive after start() in onStart.
        BleFetalMonitor.getActor().init(new LmtpStreamListener(),
                new MonitorCallback());// 初始化监听管理
    }

    /**
     * This is called from onStart, so the custom bar is rebuilt on every start. It shows the
     * module name and a cancel icon in place of a back arrow.
     */
    protected void initActionBar() {
        final ActionBar actionBar = activity.getSupportActionBar();
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        View customNav = LayoutInflater.from(getActivity()).inflate(
                R.layout.custom_actionbar_common, null);
        TextView title = (TextView) customNav
                .findViewById(com.sellarel.profile.R.id.actionbar_title);
        title.setTextColor(getResources().getColorStateList(
                R.color.selector_share_white_font));
        title.setText(activity.getMeasureProxy().getModule().getName());
        RelativeLayout specialBack = (RelativeLayout) customNav
                .findViewById(com.sellarel.widget.R.id.actionbar_left);
        // The left action bar area closes the screen through onClick and handleBack.
        specialBack.setOnClickListener(this);
        ImageView backIcon = (ImageView) customNav
                .findViewById(R.id.actionbar_left_img);
        backIcon.setImageResource(R.drawable.personalinformationview_ic_cancel);

        actionBar.setCustomView(customNav, layout);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); // 显示自定义视图
        actionBar.setDisplayShowCustomEnabled(true);

        // Clearing the Toolbar's content insets lets the custom view span the full width. The cast
        // assumes the support action bar sits in a Toolbar.
        if (actionBar.getCustomView() != null
                && actionBar.getCustomView().getParent() != null) {

            Toolbar parent = (Toolbar) actionBar.getCustomView()
                    .getParent();
            parent.setContentInsetsAbsolute(0, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_fhm_measure, container, false);

        startButton = (Button) rootView.findViewById(R.id.btn_fhr_start_record);
        unfindText = (TextView) rootView.findViewById(R.id.tv_unfind_fetal_heart);
        heartRateText = (TextView) rootView.findViewById(R.id.tv_fhr_heart_rate);
        tocoText = (TextView) rootView.findViewById(R.id.tv_toco);
        moveText = (TextView) rootView.findViewById(R.id.tv_move);
        timeText = (TextView) rootView.findViewById(R.id.tv_fhr_time);
        resetTocoView = (TextView) rootView.findViewById(R.id.reset_toco);
        moveAddView = (TextView) rootView.findViewById(R.id.move_add);
        // All three buttons go through onClick, which dispatches on the view id.
        startButton.setOnClickListener(this);
        resetTocoView.setOnClickListener(this);
        moveAddView.setOnClickListener(this);

        chartView = (MonitorView) rootView.findViewById(R.id.view_fetal_heart_rate_chart);
        // The chart keeps this same list, so points added through chartView.addRecord show up
        // without rebinding.
        chartView.setRecords(samples); // 关联绘图数据

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        restoreState();

        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Puts the audio system back in normal mode before monitoring starts.
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    /** 恢复状形 */
    private void restoreState() {
        // 先判断业务层状态，如果业务层有异常，则显示异常
        if (activity.bluetoothState == 4) {
            // Only a lost link (4) is treated as an error; other states show nothing.
            showErrorStatus(1007);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The wake lock stays held from here until onDestroy releases it.
        WakeLockHelper.acquireWakeLock();
        initActionBar();
        BleFetalMonitor.getActor().start();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the actor's stream once the views are gone, because decoded frames write to the
        // chart and text views.
        BleFetalMonitor.getActor().stop();
    }

    /**
     * 释放所有资源
     */
    @Override
    public void onDestroy() {
        WakeLockHelper.releaseWakeLock();
        super.onDestroy();
        BleFetalMonitor.getActor().stop();
        // A cancelled Timer cannot be scheduled again, so onAttach builds a new sampling thread.
        samplingThread.cancelSampling();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void handleDeviceMessage(Message msg) {
        FrameworkLog.logInfo("msg:", "what:" + msg.what + ",arg1" + msg.arg1 + ",arg2:" + msg.arg2 + ",obj:" + msg.obj);
        // 514 with arg1 6 carries the wav path for the open record. 3 is only logged. 1014 means
        // the link dropped and shows the reconnect dialog.
        switch (msg.what) {
            case 514: // 获得语音文件的URL
                if (msg.arg1 == 6) {
                    String wavAddress = (String) msg.obj;
                    FrameworkLog.logInfo(getClass().getSimpleName(), ">>>#receive the wave address:" + wavAddress);
                    record.setWavAddress(wavAddress);
                }
                break;
            case 3:
                FrameworkLog.logInfo("ble", "closed");
                break;
            case 1014:
                FrameworkLog.logInfo("ble", "disconnected");
                showErrorStatus(1007);
                break;
        }
    }

    /** 显示错误状态对应的对话框 */
    private void showErrorStatus(int errorStatus) {
        FrameworkLog.logDebug(getClass().getSimpleName(), ">>>#errorStatus:" + errorStatus);
        switch (errorStatus) {
            case 80: // 低电量
                // Tells the device worker to stop recording before the dialog asks the user to
                // charge and leave.
                stopDeviceRecording();
                // Dialog type 0 has a null negative label, so it offers only the confirm button,
                // which closes the screen.
                showDialog(0,
                        getString(R.string.low_battery),
                        getString(R.string.ear_low_battery_charge),
                        getString(com.sellarel.subscribe.R.string.public_submit), null, new ConfirmDialog.ConfirmDialogListener() {
                            @Override
                            public void onConfirm() {
                                dialog.dismiss();
                                FetalMonitorMeasureFragment.this.activity.finish();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                break;

            case 1007: // 蓝牙断开
                showDialog(1,
                        getString(R.string.bluetooth_connection_error),
                        getString(R.string.fetal_bluetooth_disconnect),
                        getString(R.string.reconnect), getString(R.string.action_exitmeasure), new ConfirmDialog.ConfirmDialogListener() {

                            @Override
                            public void onConfirm() {
                                dialog.dismiss();
                                // Reconnect asks the activity to connect again, then clears this
                                // screen's state through the base class's onClear.
                                activity.startConnect(null);
                                FetalMonitorMeasureFragment.this.onClear();
                            }

                            @Override
                            public void onCancel() {
                                dialog.dismiss();
                                FetalMonitorMeasureFragment.this.activity.finish();
                            }
                        });
                break;
        }
    }

    /**
     * 显示确认对话框，已有对话框显示时不再显示
     *
     * @param type         对话框类型
     * @param title        标题
     * @param message      内容
     * @param positiveName 正向按钮名称
     * @param negativeName 负向按钮名称，可为 null
     * @param listener     按钮监听
     */
    private void showDialog(int type, String title, String message, String positiveName, String negativeName, ConfirmDialog.ConfirmDialogListener listener) {
        // Returns with no dialog when the fragment is detached, because the dialog needs a
        // context.
        if (getActivity() == null) {
            return;
        }
        // While a dialog is showing, any new error is dropped. Repeated disconnects therefore
        // produce one dialog.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new ConfirmDialog(getActivity(), type, listener, title, message, positiveName, negativeName).create();
        dialog.show();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.sellarel.widget.R.id.actionbar_left:
                handleBack();
                break;
            case R.id.btn_fhr_start_record:
                // The choice between start and stop follows the actor's record status, not a flag
                // in this fragment.
                if (!BleFetalMonitor.getActor().getRecordStatus()) {
                    startRecording();
                } else {
                    stopRecording();
                }
                break;
            case R.id.reset_toco:
                resetToco();
                break;
            case R.id.move_add:
                markMovement();
                break;
        }
    }

    @Override
    public void handleBack() {
        activity.finish();
    }

    private void resetToco() {
        BleFetalMonitor.getActor().setTocoReset(1);
    }

    private void markMovement() {
        BleFetalMonitor.getActor().setFM();
    }

    private void startRecording() {
        CloudApplication.sOfflineMode = true;
        // run() only schedules the sampling task on the Timer's own thread at a 100 ms period, so
        // it returns at once.
        samplingThread.run();
        // Command 6: the device worker starts the wav recording and answers with its path (514, arg1 6).
        MeasureServiceManager.getInstance().sendMessage(activity.getDevice(), 2, 6, null);
        startButton.setText("结束监测");
        // The button stays disabled until the handler sees sampleTicks above 60, which takes at
        // least 61 timer ticks with new data (over 6 seconds).
        startButton.setEnabled(false);
        long currentTimeMillis = System.currentTimeMillis();
        // The record is created last. Frames decoded before this line are not stored, because
        // onDataReceived skips a null record.
        record = recorder.createRecord(currentTimeMillis);
    }

    private void stopRecording() {
        BleFetalMonitor.getActor().recordFinished();
        // Closes the record with the end time before it is handed to the result page. The device
        // worker is stopped afterwards.
        recorder.appendMovement(record, System.currentTimeMillis(), true);
        stopDeviceRecording();
        showResultPage();
    }

    /** Command 3: the device worker stops recording and decoding. */
    private void stopDeviceRecording() {
        MeasureServiceManager.getInstance().sendMessage(activity.getDevice(), 2, 3, null);
    }

    private void showResultPage() {
        // Builds the result screen for code 4100 and passes the record as a Serializable under the
        // FetalMonitor class name.
        Fragment targetFragment = new FetalMonitorEditController().getFragment(4100, false);

        Bundle bundle = new Bundle();
        bundle.putSerializable(FetalMonitor.class.getName(), record);
        targetFragment.setArguments(bundle);

        FragmentManager fragmentManager = getFragmentManager();
        // With no fragment manager the result page is not shown and the screen stays as it is.
        if (fragmentManager == null) {
            return;
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(this);
        transaction.add(R.id.measure_container, targetFragment); // 结果界面上场
        // This fragment is replaced by the result fragment in the measure container with no
        // back-stack entry, so Back does not return to it. commitAllowingStateLoss lets the swap
        // go through even after the state has been saved.
        transaction.disallowAddToBackStack();
        transaction.commitAllowingStateLoss();
    }

    /** 胎心仪记录管理员 */
    private FetalMonitorRecorder recorder;
    private FetalMonitor record;

    private int heartRate;
    private int toco;
    private int afm;

    private int moveFlag; // 0无动作 1胎儿动作
    private int infoFlags; // 用位域表示的标志信息
    private int statusFlags; // 用位域表示的标志信息

    private boolean paused = false;

    private RecordSamplingThread samplingThread;
    private int lastCount = 0;
    private boolean hasNewData = false;

    private int ticks = 0;
    private int sampleTicks = 0;
    private int moveCount = 0;
    private int moveAddCount = 0;
    private int fetalIndex = 0;
    private String timeDisplay;

    public class LmtpStreamListener implements DecodeListener {
        @Override
        public void onFrameInfo(FrameInfo frameInfo) {
            // The formatted text is only logged. The values reach the screen through
            // onDataReceived.
            String message = String.format(
                    "FHR1: %-3d\nTOCO: %-3d\nAFM: %-3d\nSIGN: %-3d\nafmFlag: %-3d\nBATT: %-3d\nisFHR1: %-3d\nisTOCO: %-3d\nisAFM: %-3d\n",
                    frameInfo.fhr1, frameInfo.toco, frameInfo.afm, frameInfo.fhrSignal, frameInfo.afmFlag,
                    frameInfo.devicePower, frameInfo.isHaveFhr1, frameInfo.isHaveToco, frameInfo.isHaveAfm);
            if (frameInfo.fmFlag != 0) {
                Log.e("LMTPD", "LMTPD...1...fm");
            }
            if (frameInfo.tocoFlag != 0) {
                Log.e("LMTPD", "LMTPD...2...toco");
            }
            // Show
            Log.i("LMTPD", message);

            onDataReceived(frameInfo);
        }

        @Override
        public void onPcm(byte[] audio) {
            BleFetalMonitor.getActor().sendCommand(audio);
            // Any other command makes the device worker write the queued audio.
            MeasureServiceManager.getInstance().sendWriteCommand(activity.getDevice());
        }

    }

    private void onDataReceived(FrameInfo frameInfo) {
        // Bits 0–1 hold fhrSignal, bit 2 afmFlag, bit 3 fmFlag and bit 4 tocoFlag. For example,
        // signal 3 with afmFlag 1 gives 0x07. Addition binds tighter than OR, so the leading 0 +
        // has no effect.
        statusFlags = (byte) (
                0 + ((frameInfo.fhrSignal & 0x03)) | ((frameInfo.afmFlag << 2) & 0x04)
                        | ((frameInfo.fmFlag << 3) & 0x08) | ((frameInfo.tocoFlag << 4) & 0x10));

        // devicePower fills bits 0–2, and the presence flags for FHR1, FHR2, TOCO and AFM fill
        // bits 4–7. The byte cast sign-extends, so with isHaveAfm set the int is negative (0x80
        // alone becomes -128).
        infoFlags = (byte) (
                (frameInfo.devicePower & 0x07) | ((frameInfo.isHaveFhr1 << 4) & 0x10)
                        | ((frameInfo.isHaveFhr2 << 5) & 0x20) | ((frameInfo.isHaveToco << 6) & 0x40) | (
                        (frameInfo.isHaveAfm << 7) & 0x80));

        moveFlag = frameInfo.afmFlag;

        // moveCount and moveAddCount are counted apart, and each one places its own marker on the
        // chart. The handler shows their sum.
        if (moveFlag == 1) {
            moveCount += 1;
            chartView.markFetalMovement();
        }

        if (frameInfo.fmFlag == 1) {
            moveAddCount += 1;
            chartView.markBeat();
        }

        if (frameInfo.tocoFlag == 1) {
            chartView.markTocoReset();
        }

        // Every frame is stored as four shorts, including the packed statusFlags, but only while a
        // record is open.
        if (record != null) {
            record.append((short) frameInfo.fhr1, (short) frameInfo.toco, (short) frameInfo
                    .afm, (short) statusFlags); // 记录进入
        }

        // 通知更新
        Message message = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.clear();
        bundle.putInt("fhr1", frameInfo.fhr1);
        bundle.putInt("toco", frameInfo.toco);
        bundle.putInt("afm", frameInfo.afm);
        bundle.putInt("fhrSignal", frameInfo.fhrSignal);

        bundle.putInt("devicePower", frameInfo.devicePower);
        bundle.putInt("isHaveFhr1", frameInfo.isHaveFhr1);
        bundle.putInt("isHaveToco", frameInfo.isHaveToco);
        bundle.putInt("isHaveAfm", frameInfo.isHaveAfm);

        message.setData(bundle);
        message.what = 1001;
        // The view updates go through the handler. The frame fields are copied into a Bundle, so
        // the handler never touches frameInfo.
        handler.sendMessage(message);
    }

    private int messageCount = 0;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment. The
     * text views are then changed there, not on the thread that delivers frames.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    // 直接显示胎心率等
                    heartRate = msg.getData().getInt("fhr1");
                    toco = msg.getData().getInt("toco");
                    afm = msg.getData().getInt("afm");
                    final int signal = msg.getData().getInt("fhrSignal");
                    // This flag tells the timer task that at least one frame came in since its
                    // last tick. Several frames in one 100 ms window count as a single tick.
                    hasNewData = true;
                    messageCount += 1;
                    // A rate outside 50–240 is shown as "---" with the not-found note. For
                    // example, 45 gives "---", while 140 is shown as the number.
                    if ((heartRate < 50 || heartRate > 240)) {
                        heartRateText.setText("---");
                        unfindText.setVisibility(View.VISIBLE);
                        unfindText.setText(R.string.fetal_heart_unfind);
                    } else {
                        if (heartRateText != null) {
                            heartRateText.setText("" + heartRate);
                        }

                        // With a valid rate, a signal of 0 or 1 shows the weak-signal note, and 2
                        // or more hides the note.
                        if (signal < 2) {
                            unfindText.setVisibility(View.VISIBLE);
                            unfindText.setText(R.string.fetal_heart_bad);
                        } else {
                            unfindText.setVisibility(View.GONE);
                        }
                    }

                    // TOCO is shown only in the 0–100 range. For example, 120 shows "---".
                    if (toco > 100 || toco < 0) {
                        tocoText.setText("---");
                    } else {
                        tocoText.setText("" + toco);
                    }

                    int totalMove = moveCount + moveAddCount;
                    moveText.setText("" + totalMove);

                    if (timeDisplay != null) {
                        timeText.setText(timeDisplay);
                    }
                    if (sampleTicks > 60) { // 采样足够后允许结束监测
                        startButton.setEnabled(true);
                    }

                    break;
            }
        }
    };

    /**
     * 采样并显示结果
     */
    private class RecordSamplingThread extends Thread {
        /**
         * Only this Timer runs the sampling. The class extends Thread, but the code only calls
         * run() and never starts it as a thread.
         */
        private Timer timer = new Timer();

        public RecordSamplingThread() {
        }

        @Override
        public void run() {
            timer.schedule(samplingTask, 0, 100);
        }

        public void cancelSampling() {
            if (samplingTask != null) {
                samplingTask.cancel();
            }
            if (timer != null) {
                timer.cancel();
            }
            // Also drops any 1002 messages the timer task left in the handler queue.
            handler.removeMessages(1002);
        }

        private TimerTask samplingTask = new TimerTask() {
            @Override
            public void run() {
                // Ticks with no new frame are skipped, so sampleTicks counts only the 100 ms
                // periods in which data arrived.
                if (true == hasNewData) {
                    hasNewData = false;
                    sampleTicks += 1;

                    // 每两次采样加入一个绘图点
                    if (sampleTicks % 2 == 0) {
                        FetalFrame sample = new FetalFrame(heartRate, toco, afm, statusFlags, 0, 0);
                        chartView.addRecord(sample);
                        handler.sendEmptyMessage(1002);
                        // The duration is sampleTicks × 250 ms. For example, 8 ticks gives 2000
                        // ms. It is formatted here and shown by the handler on the next 1001
                        // message.
                        timeDisplay = DateUtils.formatDuration(sampleTicks * 1000 / 4);
                    }
                }
            }
        };
    }

    /**
     * Status callback registered with the actor in onAttach. Decoded frames reach the screen only
     * through LmtpStreamListener, and this class just logs the service status.
     */
    class MonitorCallback implements BleFetalMonitor.Callback {

        // 描述服务状态的回调
        @Override
        public void dispServiceStatus(String addressWav) {
            // The wav address here is only logged; it reaches the record through handleDeviceMessage.
            FrameworkLog.logInfo("measureMonitor", "callback address" + addressWav);
        }

        @Override
        public void dispData(FrameInfo frameInfo) {

        }

        @Override
        public void dispInfor(String deviceInfo) {

        }
    }

}
