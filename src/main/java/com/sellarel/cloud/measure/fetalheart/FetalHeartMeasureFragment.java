/*
 * Runs one fetal heart measurement screen: it starts the activity's measurement in onStart, shows
 * each incoming heart rate, and lets the user start and later stop a recording.
 * handleDeviceMessage receives device messages, and while recording it buffers each rate with its
 * offset in seconds from the record's begin time. tickHandler fires once a second to update the
 * elapsed time and flushes the buffers through FetalHeartRecordController about once per
 * maxMeasureSeconds. Stopping, an error, a shutdown broadcast or destruction flushes the remaining
 * buffers. A normal stop then replaces this fragment with the next one and hands it the FetalHeart
 * record.
 */
package com.sellarel.cloud.measure.fetalheart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.MediaPlayerFragment;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.util.WakeLockHelper;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.MeasureActivity.MeasureStopListener;
import com.sellarel.cloud.measure.fetalheart.controller.FetalHeartRecordController;
import com.sellarel.cloud.measure.fetalheart.controller.FetalHeartRetestController;
import com.sellarel.cloud.measure.fetalheart.widget.FetalHeartRateDynamicChart;
import com.sellarel.cloud.measure.fetalheart.widget.FetalHeartWave;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.framework.util.StorageUtil;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.data.bean.dbtable.FetalHeart;
import com.sellarel.media.bean.Media;
import com.sellarel.profile.R;
import com.sellarel.widget.ConfirmDialog;
import com.sellarel.widget.ConfirmDialog.ConfirmDialogListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 测量胎心的Fragment
 */
public class FetalHeartMeasureFragment extends MediaPlayerFragment implements View.OnClickListener {

    /**
     * 记录过程中保存一次数据的间隔（单位：秒）
     */
    private static final int maxMeasureSeconds = FrameworkFlags.verboseMode ? 15 : 60;      // standard: 60, for verify: 15
    /**
     * Static, so the flag outlives this fragment instance: while it is true, a new instance's
     * onStart goes straight to the disconnect dialog instead of starting the measurement.
     */
    private static boolean isDisconnect = false; //是否显示蓝牙断开连接的Dialog
    private View rootView;
    private MeasureActivity measureActivity;
    private FetalHeartRecordController fetalHeartStore;
    private TextView heartRateText;
    private TextView timeText;
    private Button startRecordButton;
    private FetalHeartWave waveView;
    private FrameLayout chartContainer;
    private FetalHeartRateDynamicChart dynamicChart;
    private TextView noSignalText;

    /**
     * True between a start click and a stop; it gates buffering in handleDeviceMessage and the
     * rescheduling of tickHandler.
     */
    private boolean isRecording = false;
    /**
     * Set by the first sample, which also enables the record button and seeds previousSampleTime.
     */
    private boolean hasFirstData = false;
    /**
     * Set by onClear and reset in onStart; when true, onDestroy skips the final flush so a deleted
     * record is not written again.
     */
    private boolean isMeasureStopped = false;
    /**
     * Set once navigateToResult starts; every later device message is ignored.
     */
    private boolean isSwitching = false;
    private String waveAddress = "";
    private int elapsedTicks = 0;  // 计时器已执行的次数（每秒一次）
    private long currentSampleTime = 0;      // 当前数据的采样时间（单位：秒）
    private long previousSampleTime = 0;     // 上一个数据的采样时间（单位：秒）
    private long lastSaveTime = 0;           // 上一次保存数据的时间（单位：秒）
    private ArrayList<Integer> heartRates = new ArrayList<>();          // 此时段采集的心跳集合
    private ArrayList<Integer> heartRateTimes = new ArrayList<>();      // 此时段心跳发生的时间集合
    /**
     * Kept as a field so the dialog listeners can dismiss it and showErrorDialog can detect a
     * dialog that is already showing.
     */
    private Dialog errorDialog;

    /**
     * The fetalHeart item of the measure
     */
    private FetalHeart fetalHeart;

    // 接收关机广播
    private ShutdownReceiver shutdownReceiver = null;
    /**
     * A private handler property to update the elapsed time every second
     * while recording, and to save the collected data periodically.
     */
    Handler tickHandler = new Handler() {

        // Only message 100 is handled; the first one is posted by the start-record click and each
        // tick posts the next while recording.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                long currentTime = System.currentTimeMillis();

                // Whole seconds since the record's begin time; with no record this is 0, e.g.
                // begin 10:00:00.000 and now 10:00:05.400 give 5400 ms, which becomes 5.
                int elapsedSeconds = (int) (currentTime - (fetalHeart == null ? currentTime : fetalHeart.getRecordBeginTime())) / 1000;

                timeText.setText(DateUtils.formatSeconds(elapsedSeconds));
                // The 15-minute limit: at 899 elapsed seconds recording stops on its own and the
                // result screen opens, as a manual stop would.
                if (elapsedSeconds >= 15 * 60 - 1) {
                    measureActivity.stopRecord();
                    isRecording = false;
                    navigateToResult();
                }

                // elapsedTicks is checked before it is incremented, so outside verbose mode the
                // button is re-enabled on the fifteenth tick (value 14), about 15 s after
                // recording starts; elapsedTicks is never reset, so a later start counts on from
                // there.
                if (FrameworkFlags.verboseMode) {
                    if (elapsedTicks >= 3) {    // need measure three seconds before record
                        startRecordButton.setEnabled(true);
                    }
                } else {
                    if (elapsedTicks >= 14) {    // need measure fourteen seconds before record
                        startRecordButton.setEnabled(true);
                    }
                }
                elapsedTicks++;

                // When recording has ended the loop stops, because no further message is posted.
                if (isRecording) {
                    saveHeartRateSegment(currentTime / 1000);
                    tickHandler.sendEmptyMessageDelayed(100, 1000);
                }
            }
        }
    };

    /**
     * Registers the shutdown receiver on the activity; onDetach unregisters it, so the two calls
     * must stay paired.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        measureActivity = (MeasureActivity) activity;
        fetalHeartStore = new FetalHeartRecordController();

        // 接收关机广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SHUTDOWN);
        shutdownReceiver = new ShutdownReceiver();
        measureActivity.registerReceiver(shutdownReceiver, filter);
    }

    /**
     * Puts a custom action bar on screen whose title shows the measured account's display name;
     * both the title and the left cancel button send clicks to onClick.
     */
    @SuppressLint("InflateParams")
    @Override
    protected void onVisible() {
        ActionBar actionBar = measureActivity.getSupportActionBar();
        android.support.v7.app.ActionBar.LayoutParams layout = new android.support.v7.app.ActionBar.LayoutParams(android.support.v7.app.ActionBar.LayoutParams.MATCH_PARENT, android.support.v7.app.ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);
        TextView actionbarTitle = (TextView) v.findViewById(R.id.actionbar_title);
        actionbarTitle.setText(measureActivity.getMeasureAccount().getDisplayName());
        actionbarTitle.setOnClickListener(this);

        ImageButton imageButton = (ImageButton) v.findViewById(com.sellarel.widget.R.id.actionbar_left);
        imageButton.setImageResource(com.sellarel.mcloud.rafy.R.drawable.personalinformationview_ic_cancel);
        imageButton.setOnClickListener(this);
        actionBar.setCustomView(v, layout);
        actionBar.setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        // The custom view's parent is cast to Toolbar and its content insets are zeroed, so the
        // custom view can span the full width.
        if(actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
            ((Toolbar)actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
        }
    }

    /**
     * Inflates the layout and wires the views. The record button starts disabled and is enabled by
     * the first sample or by the tick count.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(com.sellarel.mcloud.rafy.R.layout.fragment_fhr_measure, container, false);
        onVisible();

        heartRateText = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.tv_fhr_heart_rate);
        timeText = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.tv_fhr_time);
        startRecordButton = (Button) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.btn_fhr_start_record);
        startRecordButton.setEnabled(false);
        waveView = (FetalHeartWave) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.mwv_heart_rate_wave);
        chartContainer = (FrameLayout) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.view_fetal_heart_rate_chart);
        noSignalText = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.tv_unfind_fetal_heart);

        noSignalText.setVisibility(View.GONE);
        startRecordButton.setOnClickListener(this);
        initChart();

        return rootView;
    }

    private void initChart() {
        dynamicChart = new FetalHeartRateDynamicChart(getActivity());
        chartContainer.addView(dynamicChart.createChart());
    }

    /**
     * Holds a wake lock from here until onDestroyView so the screen stays on during the
     * measurement.
     */
    @Override
    public void onStart() {
        super.onStart();

        WakeLockHelper.acquireWakeLock();

        isMeasureStopped = false;
        FrameworkLog.logDebug(this.getClass().getSimpleName(), ">>>#audioState:" + measureActivity.audioState + "--isConnect:" + (measureActivity.audioState == 0) + "--isDisconnect:" + isDisconnect);
        // The measurement starts only if the activity's audioState is non-zero and no disconnect
        // is pending; otherwise the same dialog as a reported error 1007 is shown.
        if (measureActivity.audioState != 0 && !isDisconnect) {
            FrameworkLog.logDebug(this.getClass().getSimpleName(), ">>>>#start measure");
            measureActivity.initMeasure();
            measureActivity.startMeasure();
        } else {
            try {
                handleErrorStatus(1007);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        isRecording = false;

        WakeLockHelper.releaseWakeLock();
        super.onDestroyView();
    }

    /**
     * Flushes buffered data unless onClear already marked the measurement as stopped.
     */
    @Override
    public void onDestroy() {
        if (!isMeasureStopped) {
            saveResidualData();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        measureActivity.unregisterReceiver(shutdownReceiver);
        super.onDetach();
    }

    /**
     * 切换时候清除旧的胎心数据
     */
    @Override
    public void onClear() {
        // Set before the null check, so even with no record yet the later onDestroy will not
        // flush.
        isMeasureStopped = true;
        FrameworkLog.logDebug(this.getClass().getSimpleName(), "");
        if (fetalHeart == null) {
            return;
        }
        // Removes the stored record, so a cancelled or restarted measurement leaves no partial
        // data behind.
        fetalHeartStore.deleteFetalHeart(fetalHeart);
        CloudApplication.sTestEnabled = false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The left action bar button goes through handleBack, which asks the activity to confirm
        // exit before it clears anything.
        if (id == com.sellarel.widget.R.id.actionbar_left) {
            // 当测量取消时，暂时删除保存在数据库里面的记录
            handleBack();
        } else if (id == R.id.actionbar_title) {
            if (FrameworkFlags.verboseMode || FrameworkFlags.networkEnabled) {
                int crash = 12 / 0;
            }
        } else if (id == com.sellarel.mcloud.rafy.R.id.btn_fhr_start_record) {
            // Recording needs external storage; without it the click only shows a toast and
            // nothing starts.
            if (!StorageUtil.isExternalStorageAvailable()) {
                ToastUtil.show(getContext(), "无SD卡无法录音");
                return;
            }
            String dirPath = Environment.getExternalStorageDirectory()
                    + "/sellarel/media";

            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // 当记录正式开始且保证三秒内不要点击结束按钮
            if (isRecording) {
                long currentTime = System.currentTimeMillis() / 1000;
                long diff = 0;
                if (FrameworkFlags.verboseMode) {
                    diff = currentTime - (fetalHeart == null ? System.currentTimeMillis() : fetalHeart.getRecordBeginTime()) / 1000;
                    if (diff >= 3) {
                        isRecording = false;
                        measureActivity.stopRecord();
                        navigateToResult();
                    }
                } else {
                    diff = currentTime - (fetalHeart == null ? System.currentTimeMillis() : fetalHeart.getRecordBeginTime()) / 1000;
                    if (diff >= 14) {
                        isRecording = false;
                        measureActivity.stopRecord();
                        navigateToResult();
                    }
                }
            } else {
                // Start branch: the button stays disabled until the tick count re-enables it, and
                // the first tick is posted 1 s from now.
                CloudApplication.sTestEnabled = true;

                measureActivity.startRecord();
                startRecordButton.setEnabled(false);
                tickHandler.sendEmptyMessageDelayed(100, 1000);

                startRecordButton.setText(com.sellarel.mcloud.rafy.R.string.recording_end);

                isRecording = true;
                // The record is created only once per measurement, and lastSaveTime is seeded from
                // its measure time so the first periodic save is timed from creation.
                if (fetalHeart == null) {
                    fetalHeart = fetalHeartStore.createFetalHeart("");// 提前通知创建数据对象保存至本地
                    lastSaveTime = fetalHeart.getMeasureTime();
                }// 否则意味着在同一次测量数据中点击了多次"开始记录"按钮
                FrameworkLog.logDebug(this.getClass().getSimpleName(), ">>>#createFirstFetalHeart successfully");
            }
        }
    }

    /**
     * 距上次保存超过 maxMeasureSeconds 秒时，将缓存的心率数据保存至本地
     *
     * @param currentTimeSeconds 当前时间（单位：秒）
     */
    private void saveHeartRateSegment(long currentTimeSeconds) {
        // The check is strictly greater than: with lastSaveTime 1000 and a limit of 60, a tick at
        // 1060 saves nothing and a tick at 1061 saves and sets lastSaveTime to 1061.
        if (currentTimeSeconds - lastSaveTime > maxMeasureSeconds) {
            lastSaveTime = currentTimeSeconds;
            FrameworkLog.logDebug(this.getClass().getSimpleName(), fetalHeart.getId() + "");

            // 打印缓存的心率数据
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            for (Integer data : heartRates) {
                sb.append(data).append(",");
            }
            sb.append("]");
            FrameworkLog.logDebug(this.getClass().getSimpleName(), "\u6fa7\u70ba\u567a\u93c1\u7248\u5d41\u951b\ufffd" + sb.toString());

            // 保存目前数据至本地
            fetalHeart = fetalHeartStore.appendFetalHeart(fetalHeart, heartRates, heartRateTimes, false);
            clearBuffers();
        }
    }

    @Override
    public void handleDeviceMessage(Message msg) {
        // Messages can still arrive after detach or after the switch to the result screen; both
        // cases drop them.
        if (isDetached()) {
            return;
        }

        if (isSwitching) {
            return;
        }

        switch (msg.what) {
            // Within message 514, arg1 selects the kind: 2 is a rate sample with status in arg2, 3
            // is a log-only close, 4 is a wave frame, and 6 is the wave file address.
            case 514:

                switch (msg.arg1) {
                    case 2:
                        int status = msg.arg2;

                        FrameworkLog.logVerbose(this.getClass().getSimpleName(), ">>>AudioMeasureFragment--->handleMessage-->receive state:" + status);
                        // 高四位表示错误状态
                        status &= 0xf0;
                        if (status != 0) {
                            try {
                                handleErrorStatus(status);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        String newDataValue = (String) msg.obj;

                        if (newDataValue != null) {

                            if (!hasFirstData) {
                                previousSampleTime = System.currentTimeMillis() / 1000;
                                startRecordButton.setEnabled(true);
                                hasFirstData = true;
                            }

                            currentSampleTime = System.currentTimeMillis() / 1000;

                            // The rate comes as text and is rounded, e.g. "141.6" becomes 142. A
                            // rate of 0 shows the no-signal hint and "--" but is still charted and
                            // buffered.
                            int newHeartRate = (int) Math.round(Double.parseDouble(newDataValue));

                            if (newHeartRate == 0 || noSignalText == null) {
                                noSignalText.setVisibility(View.VISIBLE);
                                heartRateText.setText("--");
                            } else {
                                noSignalText.setVisibility(View.GONE);
                                heartRateText.setText("" + newHeartRate);
                            }

                            // 每次获取的数据须刷新距离上次获取数据时的时间差（保证精准度）
                            int gaptime = (int) (currentSampleTime - previousSampleTime);
                            previousSampleTime = currentSampleTime;

                            if (isRecording) {
                                dynamicChart.addValue(newHeartRate, gaptime);
                                // The stored time is the offset in seconds from the record's begin
                                // time, and it lines up with the index of the rate in heartRates.
                                int hrTimeSeconds = (int) ((System.currentTimeMillis() - (fetalHeart == null ? System.currentTimeMillis() : fetalHeart.getRecordBeginTime())) / 1000);
                                heartRates.add(newHeartRate);
                                heartRateTimes.add(hrTimeSeconds);
                                FrameworkLog.logInfo(this.getClass().getSimpleName(), "add data:" + heartRates + ",hrTime:" + heartRateTimes);
                            }
                        }
                        break;
                    case 3:
                        FrameworkLog.logInfo(this.getClass().getSimpleName(), ">>>#close measure");
                        break;
                    case 4:
                        // The wave frame is forwarded unchanged to the wave view's own handler,
                        // which draws it.
                        if (waveView.messageHandler != null) {
                            Message m = waveView.messageHandler.obtainMessage();
                            if (m != null) {
                                m.obj = msg.obj;
                                m.sendToTarget();
                            } else {
                                FrameworkLog.logError(this.getClass().getSimpleName(), ">>>#attention:the handler is null,you should process it immediately");
                            }
                        }
                        break;
                    case 6:
                        // The address is stored on the record that is later passed to the next
                        // screen.
                        waveAddress = (String) msg.obj;
                        FrameworkLog.logInfo(this.getClass().getSimpleName(), ">>>#receive the wave address:" + waveAddress);
                        fetalHeart.setWavAddress(waveAddress);
                        break;
                    default:
                        break;
                }

                break;
            // In message 512, only arg1 1007 is acted on, and it opens the same reconnect dialog
            // used by onStart.
            case 512:
                switch (msg.arg1) {
                    case 1007:
                        try {
                            handleErrorStatus(1007);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
                break;

            default:
                break;
        }

    }

    /**
     * Clear the circle data of the current circle
     */
    private void clearBuffers() {
        // Both lists are cleared together to keep them the same length, since each index pairs a
        // rate with its time.
        heartRateTimes.clear();
        heartRates.clear();
    }

    /**
     * 记录结束后跳转到下一个界面
     */
    private void navigateToResult() {
        // The flush comes first, so the record passed to the next fragment already holds every
        // buffered sample.
        saveResidualData();
        isSwitching = true;
        // 4100 is passed to getFragment as it stands; the record goes into the arguments under the
        // FetalHeart class name.
        Fragment nextFragment = new FetalHeartRetestController().getFragment(4100, false);
        Bundle data = new Bundle();
        data.putSerializable(FetalHeart.class.getName(), fetalHeart);
        nextFragment.setArguments(data);

        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            // This fragment is removed rather than kept on the back stack, and
            // commitAllowingStateLoss lets the switch run after the state has been saved; with no
            // FragmentManager the data is still saved but the screen stays.
            FragmentTransaction mFragmentTransaction = fragmentManager.beginTransaction();
            mFragmentTransaction.remove(this);
            mFragmentTransaction.add(com.sellarel.mcloud.rafy.R.id.measure_container, nextFragment);
            mFragmentTransaction.disallowAddToBackStack();
            mFragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * 保存剩余的缓存数据至本地
     */
    private void saveResidualData() {
        FrameworkLog.logDebug(this.getClass().getSimpleName(), ">>>#prepared to store residual data");
        // If either buffer is empty, nothing is appended and no refresh event is fired.
        if (heartRateTimes.size() == 0 || heartRates.size() == 0) {
            FrameworkLog.logDebug(this.getClass().getSimpleName(), "");
            return;
        }
        // The true flag marks the final save, unlike the periodic one; the returned record
        // replaces the field, and the log below reports whether it is null.
        fetalHeart = fetalHeartStore.appendFetalHeart(fetalHeart, heartRates, heartRateTimes, true);
        clearBuffers();
        if (fetalHeart != null) {
            FrameworkLog.logDebug(this.getClass().getSimpleName(), ">>>#store residual data successfully--hrData:" + (fetalHeart.getHrArray() == null ? -1 : fetalHeart.getHrArray()) + "--hrTime:" + fetalHeart.getHrTimeArray());
        } else {
            FrameworkLog.logError(this.getClass().getSimpleName(), ">>>#store residual data failed,the object is not created");
        }
        // Notifies listeners of the "property_refresh_my_modules" key so that views elsewhere can
        // reload.
        PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", null, null);
    }

    /**
     * deal with the error status
     *
     * @param errorStatusCode error status code
     */
    private void handleErrorStatus(int errorStatusCode) throws Exception {
        // Every error first saves what is buffered and clears isRecording, which also stops the
        // tick loop from rescheduling.
        FrameworkLog.logDebug(this.getClass().getSimpleName(), ">>>#errorStatus:" + errorStatusCode);
        saveResidualData();

        isRecording = false;

        switch (errorStatusCode) {

            // Recording and measuring are stopped at once; the only button finishes the activity.
            case 80:
                measureActivity.stopRecord();
                measureActivity.stopMeasure();
                showErrorDialog(0, getString(com.sellarel.mcloud.rafy.R.string.low_battery), getString(com.sellarel.mcloud.rafy.R.string.ear_low_battery),
                        getString(com.sellarel.subscribe.R.string.public_submit), null, new ConfirmDialogListener() {
                            @Override
                            public void onConfirm() {
                                errorDialog.dismiss();
                                measureActivity.finish();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                break;
            case 1007:

                // The static flag blocks restarts in onStart until the user picks an option.
                // Reconnect starts a new connection and deletes the current record; exit finishes
                // the activity.
                isDisconnect = true;
                showErrorDialog(1, getString(com.sellarel.mcloud.rafy.R.string.bluetooth_connection_error), getString(com.sellarel.mcloud.rafy.R.string.sugar_bluetooth_disconnect),
                        getString(com.sellarel.mcloud.rafy.R.string.reconnect), getString(com.sellarel.mcloud.rafy.R.string.action_exitmeasure), new ConfirmDialogListener() {
                            @Override
                            public void onConfirm() {
                                errorDialog.dismiss();
                                isDisconnect = false;
                                measureActivity.startConnect((Bundle) null);
                                onClear();
                            }

                            @Override
                            public void onCancel() {
                                errorDialog.dismiss();
                                measureActivity.finish();
                                isDisconnect = false;
                            }
                        });
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing without an activity or while a dialog is showing, so a second error during an
     * open dialog is only logged and flushed.
     */
    private void showErrorDialog(int type, String title, String content, String positive, String negative, ConfirmDialogListener listener) {
        if (getActivity() == null) {
            return;
        }
        if (errorDialog != null && errorDialog.isShowing()) {
            return;
        }
        errorDialog = new ConfirmDialog(getActivity(), type, listener, title, content, positive, negative).build();
        errorDialog.show();
    }

    @Override
    protected List<Media> createPlaylist() {
        List<Media> list = new ArrayList<>();
        Media media = new Media();
        media.setRawPath(Environment.getExternalStorageDirectory() + "/sellarel/test.mp3");
        list.add(media);
        return list;
    }

    /**
     * Play mode 0 is set before the playlist is handed to the base class.
     */
    @Override
    protected void startPlaylist() {
        setPlayMode(0);
        setPlaylist(createPlaylist());
    }

    @Override
    public void handleBack() {
        // onClear runs only when the activity's exit confirmation calls onStop, so a cancelled
        // exit keeps the record.
        measureActivity.confirmExit(new MeasureStopListener() {
            @Override
            public void onStop() {
                onClear();
            }
        });
    }

    /**
     * 用于接收关机广播
     */
    class ShutdownReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // On device shutdown the buffered samples are saved before recording is stopped, so
            // data from the last interval is not lost.
            if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
                saveResidualData();
                measureActivity.stopRecord();
            }
        }
    }

}
