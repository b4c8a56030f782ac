/*
 * Runs the live single-channel ECG monitoring screen. On attach it starts a notification service
 * and registers a receiver for Bluetooth ACL disconnects, then it builds the views. After that it
 * reacts to device messages passed to handleDeviceMessage. Wave frames go to the EcgCanvas draw
 * handler. VRG records update the heart-rate text, battery level and current event, and on certain
 * timestamp changes they reload the 300-second heart-rate history and the event statistics. A user
 * mark starts voice recording and ends once a wave arrives more than 15 s later. The fields
 * markTime, markPending, stopRequested, paused and durationReached tie these handlers together,
 * and onDestroyView undoes the setup from onAttach.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.task.TaskLauncher;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.electrocardiogram1Channel.cache.RecordDataCache;
import com.sellarel.cloud.measure.electrocardiogram1Channel.controller.EcgMonitor;
import com.sellarel.cloud.measure.electrocardiogram1Channel.controller.EcgReporter;
import com.sellarel.cloud.measure.electrocardiogram1Channel.util.HeartRateLimit;
import com.sellarel.cloud.measure.electrocardiogram1Channel.util.TimeFormat;
import com.sellarel.cloud.measure.electrocardiogram1Channel.record.RecordButton;
import com.sellarel.cloud.measure.electrocardiogram1Channel.widget.BatteryCustomClipLoading;
import com.sellarel.cloud.measure.electrocardiogram1Channel.widget.EcgCanvas;
import com.sellarel.cloud.measure.electrocardiogram1Channel.widget.HeartRateWave;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.background.ecg.data.EcgWave;
import com.sellarel.mcloud.background.util.MyTimeStamp;
import com.sellarel.mcloud.data.bean.dbtable.Record;
import com.sellarel.mcloud.data.bean.java.EcgSlice;
import com.sellarel.mcloud.data.bean.java.Event;
import com.sellarel.mcloud.data.bean.java.HeartRate;
import com.sellarel.mcloud.data.bean.java.VRG;
import com.sellarel.media.listener.MediaPlaybackListener;
import com.sellarel.profile.R;
import com.sellarel.widget.ConfirmDialog;

public class EcgMeasureFragment extends EcgMeasureBaseFragment implements View.OnClickListener, MediaPlaybackListener {
    /**
     * Holds one heart-rate value per second over a five-minute window, filled by loadHeartRates; a
     * slot with no cached value holds -2.
     */
    private Short[] heartRateHistory = new Short[300];
    private MeasureActivity activity;
    private EcgCanvas waveCanvas;
    private TextView currentEventView;
    private TextView waveHeightView;
    private TextView waveErrView;
    private HeartRateWave heartRateWave;
    private TextView heartRateText;
    private TextView normalRangeView;
    private TextView timeView;
    private BatteryCustomClipLoading loadingView;
    private RecordButton recordButton;
    private TextView avgHeartRateView;
    private TextView recentEventView;
    private TextView eventCountView;
    private TextView stopView;
    private View allResultView;
    /**
     * Used only to host the loading dialog for showProgress and hideProgress. It is null before
     * onAttach and after onDestroyView, and both methods check for that.
     */
    private RecordButton recordProgress = null;
    private Intent serviceIntent;
    private BTReceiver bluetoothReceiver;
    private String[] aisleNames = {"通道一", "通道二", "通道三"};
    /**
     * Labels indexed by amplitudeIndex, so the index must stay in 0–2; the same index is passed to
     * EcgCanvas as its zoom level.
     */
    private String[] amplitudeUnits = {"10mm/mV", "5mm/mV", "2.5mm/mV"};
    private int amplitudeIndex = 0;
    /**
     * Shared by showDialog and showExitDialog. Once built it is reused until dismissDialog clears
     * it, so a later call keeps the first dialog's title, text and buttons.
     */
    private Dialog messageDialog;
    /**
     * The exit dialog's confirm handler reads this when clicked, so the value from the most recent
     * showExitDialog call decides between finishMeasure and finish.
     */
    private boolean finishOnConfirm = false;
    /**
     * Set in onPause and cleared in onResume. While set, onEcgWave posts no frames, and onResume
     * redraws the heart-rate history.
     */
    private boolean paused = false;
    /**
     * Set once the user confirms the stop. After that, VRG data no longer hides the loading
     * dialog, and a stop status goes to stopMonitoring instead of an error dialog.
     */
    private boolean stopRequested = false;
    /**
     * True from startMarking until saveRecord or a cancelled loading dialog; upload-progress
     * messages are ignored while it is false.
     */
    private boolean markPending = false;
    /**
     * Written only by checkDuration; while it is false, showEvent treats the measurement as too
     * short to show an event.
     */
    private boolean durationReached = false;
    /**
     * Millisecond offset of the pending mark from the measurement start, already rounded down to
     * whole seconds; 0 means no mark.
     */
    private long markTime = 0;
    /**
     * Encoded VRG timestamp saved at the last history reload; onVrgData compares its bits above
     * bit 16 with each new record's.
     */
    private int lastVrgTime = 0;
    private boolean waveStarted = false;
    /**
     * Timestamp of the newest wave frame passed to the canvas; frames with the same or an older
     * timestamp are not redrawn.
     */
    private int lastWaveTime = 0;
    private String currentHeartRate;
    /**
     * Counts connection failures across several status codes. A dialog appears once the count
     * passes 3, and a successful connect resets it to 0.
     */
    private int errorCount = 0;
    /**
     * Starts at -1 so that any event code in the first VRG record differs from it and refreshes
     * the statistics.
     */
    private int lastEvent = -1;

    private EcgReporter reporter = EcgReporter.getInstance();

    private RecordDataCache cache = RecordDataCache.getInstance();

    /**
     * Decoded timestamp, in milliseconds, of the latest VRG record. Once it is nonzero,
     * startMarking and the wave view use it as the elapsed measurement time.
     */
    private long lastMeasureTime;

    /**
     * Keeps the electrode-loss toast so the next one can cancel it instead of queueing behind it.
     */
    private Toast toast;

    private int aisle;

    /**
     * Prints to standard output with a fixed prefix and the class name as a suffix.
     */
    private void log(String message) {
        System.out.println("<<>>#" + message + "-EcgMeasureFragment");
    }

    /**
     * The host must be a MeasureActivity or the cast throws. The notification service starts
     * first. Then the BTReceiver component is reset to its manifest default state, and a separate
     * BTReceiver instance is registered for ACL disconnect broadcasts.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        log("onAttach+");
        this.activity = (MeasureActivity) activity;
        recordProgress = new RecordButton(this.activity);

        serviceIntent = new Intent(getActivity(), Notification1ChannelService.class);
        getActivity().startService(serviceIntent);
        // Restores the default state rather than forcing the component on, so whatever the
        // manifest declares applies again.
        restoreBTReceiverState();

        IntentFilter intentFilter = new IntentFilter(
                BluetoothDevice.ACTION_ACL_DISCONNECTED);
        bluetoothReceiver = new BTReceiver();
        // Registered on the host activity, so onDestroyView unregisters it through the same
        // activity before clearing that field.
        this.activity.registerReceiver(bluetoothReceiver, intentFilter);
        log("onAttach-");
    }

    /**
     * Disables the BTReceiver component. It runs from onDestroyView as the counterpart of
     * restoreBTReceiverState in onAttach.
     */
    private void disableBTReceiver() {
        ComponentName componentName = new ComponentName(activity, BTReceiver.class.getName());
        activity.getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        Log.e("AlarmReceiver", "AlarmReceiver disableBleBroadcastReceiver canceled...");

    }

    /**
     * DONT_KILL_APP keeps the running process alive while the component state changes.
     */
    private void restoreBTReceiverState() {
        ComponentName componentName = new ComponentName(activity, BTReceiver.class.getName());
        activity.getPackageManager().setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Replaces the action bar with a custom view that shows the measured account's display name.
     * The title and the back button both go to onClick, which handles only the back button's id.
     */
    @Override
    protected void onVisible() {
        ActionBar actionBar = activity.getSupportActionBar();
        ActionBar.LayoutParams actionBarParams = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View myView = LayoutInflater.from(getActivity()).inflate(
                R.layout.custom_actionbar_with_image, null);

        TextView title = ((TextView) myView
                .findViewById(R.id.actionbar_title));
        title.setText(activity.getMeasureAccount().getDisplayName());
        title.setOnClickListener(this);
        ImageButton backBtn = (ImageButton) myView
                .findViewById(com.sellarel.widget.R.id.actionbar_left);
        backBtn.setImageResource(com.sellarel.mchat.R.drawable.ic_back);
        backBtn.setOnClickListener(this);
        actionBar.setCustomView(myView, actionBarParams);

        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);

        // The parent is cast to Toolbar only once the custom view is attached to one; an
        // unattached view skips the inset change.
        if (actionBar.getCustomView() != null
                && actionBar.getCustomView().getParent() != null) {
            Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();

            // remove default left and right padding
            parent.setContentInsetsAbsolute(0, 0);
        }
    }

    /**
     * Locks the screen to portrait, binds the record controller to the measured account and looks
     * up each widget. Most listeners are set later in initViews, which runs from onActivityCreated
     * once the reporter and cache are fetched.
     */
    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        log("onCreateView+");
        super.onCreateView(inflater, container, savedInstanceState);
        (getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity = (MeasureActivity) getActivity();
        recordController.bindAccount(activity.getMeasureAccount());

        View localView = inflater.inflate(
                com.sellarel.mcloud.rafy.R.layout.fragment_ecg_1_channel_measure_show, container, false);

        waveCanvas = (EcgCanvas) localView.findViewById(com.sellarel.mcloud.rafy.R.id.sfvWave);
        currentEventView = (TextView) localView
                .findViewById(com.sellarel.mcloud.rafy.R.id.current_event);
        waveHeightView = (TextView) localView.findViewById(com.sellarel.mcloud.rafy.R.id.wave_height);
        waveErrView = (TextView) localView.findViewById(com.sellarel.mcloud.rafy.R.id.wave_err);
        heartRateWave = (HeartRateWave) localView
                .findViewById(com.sellarel.mcloud.rafy.R.id.mwv_heart_rate_wave);
        heartRateText = (TextView) localView.findViewById(com.sellarel.mcloud.rafy.R.id.text_number);

        normalRangeView = (TextView) localView.findViewById(com.sellarel.mcloud.rafy.R.id.tv_note);

        timeView = (TextView) localView.findViewById(com.sellarel.mcloud.rafy.R.id.ecg_measure_time);
        loadingView = (BatteryCustomClipLoading) localView
                .findViewById(com.sellarel.mcloud.rafy.R.id.customClipLoading);
        recordButton = (RecordButton) localView.findViewById(com.sellarel.mcloud.rafy.R.id.buttn_say);

        avgHeartRateView = (TextView) localView
                .findViewById(com.sellarel.mcloud.rafy.R.id.avg_text_number);
        recentEventView = (TextView) localView.findViewById(com.sellarel.mcloud.rafy.R.id.recent_event);
        eventCountView = (TextView) localView.findViewById(com.sellarel.mcloud.rafy.R.id.event_number);
        stopView = (TextView) localView.findViewById(com.sellarel.mcloud.rafy.R.id.text_stop);
        allResultView = localView.findViewById(com.sellarel.mcloud.rafy.R.id.text_allresult);
        View recentEvent = localView.findViewById(com.sellarel.mcloud.rafy.R.id.text_recent_event);
        recentEvent.setOnClickListener(this);
        View avgHeartRate = localView.findViewById(com.sellarel.mcloud.rafy.R.id.avg_hr_view);
        avgHeartRate.setOnClickListener(this);
        return localView;
    }

    /**
     * Fires two refresh properties and drops view references. It then tears down in reverse of
     * onAttach: it disables the BTReceiver component, clears the reporter, stops the service and
     * unregisters the receiver. activity is cleared last because each earlier step uses it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", null, null);
        PropertyCenter.getInstance().firePropertyChange("property_refrash_uselog_update", null, null);
        waveCanvas = null;
        currentEventView = null;
        waveHeightView = null;
        heartRateWave = null;
        heartRateText = null;
        timeView = null;
        loadingView = null;
        recordButton = null;
        stopView = null;
        disableBTReceiver();

        reporter.clear();
        // reporter stays null until onActivityCreated fetches it again, so no stats update may run
        // between these two points.
        reporter = null;

        activity.stopService(serviceIntent);
        serviceIntent = null;

        activity.unregisterReceiver(bluetoothReceiver);
        bluetoothReceiver = null;

        recordProgress = null;
        activity = null;
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        log("onActivityCreated+");
        reporter = EcgReporter.getInstance();
        cache = RecordDataCache.getInstance();
        initViews();
        log("onActivityCreated-");
    }

    @Override
    public void onResume() {
        super.onResume();
        log("onResume+");
        // History is redrawn and the controller state refreshed only when returning from a pause;
        // the connection text is updated on every resume.
        if (paused) {
            drawHeartRates();
            measureController.refreshState();
        }
        updateConnectionState(0);
        paused = false;
        log("onResume-");
    }

    @Override
    public void onPause() {
        super.onPause();
        log("onPause");
        paused = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        log("onStop");
    }

    /**
     * Frame timestamps are in seconds. A frame goes to the draw handler only if it is newer than
     * lastWaveTime and the screen is not paused. Removing queued what=1 messages first leaves only
     * the newest frame waiting to draw. lastWaveTime advances even while paused, so those frames
     * are skipped rather than replayed. For example, frames stamped 10, 10, 11 send the first and
     * third only.
     */
    private void onEcgWave(EcgWave ecgwave) {
        if (!waveStarted) {
            waveStarted = true;
        }
        EcgWave wave = ecgwave;
        if (EcgCanvas.drawHandler != null
                && ecgwave.timeStamp > lastWaveTime) {
            Message msg = EcgCanvas.drawHandler.obtainMessage();
            if (msg != null && !paused) {
                EcgCanvas.drawHandler.removeMessages(1);
                msg.what = 1;
                msg.obj = wave;
                msg.sendToTarget();
            }
            lastWaveTime = ecgwave.timeStamp;
        }

        // The seconds timestamp is multiplied by 1000 to give the milliseconds the formatter
        // takes.
        timeView
                .setText(MyTimeStamp.getTimeStringShort(ecgwave.timeStamp * 1000));

        // The controller's signal quality is used directly as the amplitude index, so it must be
        // 0–2. The label and canvas zoom change only when the value differs from the current
        // index.
        if (amplitudeIndex != measureController.getSignalQuality()) {
            amplitudeIndex = measureController.getSignalQuality();
            waveHeightView.setText(amplitudeUnits[amplitudeIndex]);
            waveCanvas.setZoomLevel(amplitudeIndex);
        }
    }

    /**
     * Needs the views from onCreateView and the singletons from onActivityCreated. showEvent(0)
     * runs while durationReached is still false, so the event view starts hidden and the wave line
     * grey. restoreRecord fills the history before refreshViews draws it and computes the stats.
     */
    private void initViews() {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The stored aisle index defaults to 0 when the preference was never written.
        aisle = CloudApplication.getInstance().getSharedPreferences("EcgMeasureConfigure", Activity.MODE_PRIVATE).getInt("tvAisle", 0);
        amplitudeIndex = 0;
        waveHeightView.setText(amplitudeUnits[amplitudeIndex]);
        waveHeightView.setOnClickListener(this);
        waveCanvas.setZoomLevel(amplitudeIndex);
        showEvent(0);
        setLoadingProgress(0);
        allResultView.setOnClickListener(this);
        stopView.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        waveCanvas.setOnClickListener(this);
        avgHeartRateView.setOnClickListener(this);
        heartRateWave.setOnClickListener(this);
        restoreRecord();
        refreshViews();
        // The normal-range text depends only on the monitor's measure mode; mode 2 gets the wider
        // range.
        if (EcgMonitor.getMeasureMode() == 2) {
            normalRangeView.setText("正常范围：75-160bpm");
        } else {
            normalRangeView.setText("正常范围：50-120bpm");
        }
    }

    /**
     * Sets and returns whether more than 6000 ms have elapsed: 6000 gives false and 6001 gives
     * true. It is synchronized so that writes from startMarking and onVrgData to the shared flag
     * take the fragment's lock.
     */
    private synchronized boolean checkDuration(long duration) {
        durationReached = duration > 6000L;
        return durationReached;
    }

    private void startMarking() {
        // Wall-clock time since the cache's start time is the fallback. Once a VRG record has
        // arrived, its decoded timestamp replaces it.
        long duration = System.currentTimeMillis() - RecordDataCache.startTime;
        if (lastMeasureTime != 0L) {
            duration = lastMeasureTime;
        }
        if (!checkDuration(duration)) {
            Toast.makeText(activity, "监测时间小于5秒,无法标记异常", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // round down to whole seconds
        int time = (int) (duration - duration % 1000L);
        // For example, 12345 ms becomes 12000. This value anchors the 15 s recording window and
        // the 30 s upload progress, and it is posted as event type 6 before recording starts.
        markTime = time;
        measureController.postEvent(time, 6, null);
        recordController.startMark(time);
        recordButton.startRecording();
        markPending = true;
    }

    /**
     * Opens the details of the cache's current record, then copies cached heart rates into
     * heartRateHistory.
     */
    private void restoreRecord() {
        Record currentRecord = cache.getCurrentRecord();
        cache.openLocalRecordDetail(currentRecord);
        loadHeartRates();
    }

    private void refreshViews() {
        drawHeartRates();
        updateEventStats();
    }

    /**
     * Stops the recording and hands its bytes to the record controller. It then clears the mark
     * state so later waves do not save again, and releases the controller. The all-results link is
     * visible only while the cache holds events.
     */
    private void saveRecord() {
        recordButton.stopRecording(true);
        byte[] audioBytes = recordButton.getAudioBytes();
        recordController.saveAudio(audioBytes);
        markPending = false;
        markTime = 0;
        recordController.release();
        allResultView.setVisibility(cache.eventsByType.size() > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    private void onAmplitudeClick() {
    }

    /**
     * The wave canvas opens the wave view from 0 to lastMeasureTime. The average text and the
     * trend wave open the trend view. The record button starts a mark. The amplitude label calls
     * an empty handler.
     */
    @Override
    public void onClick(View v) {
        EcgWaveFragment waveFragment;
        switch (v.getId()) {
            case com.sellarel.mcloud.rafy.R.id.sfvWave:
                waveFragment = new EcgWaveFragment();
                long gap = lastMeasureTime;
                Log.v("EcgMeasureFragment", "zeg gap = " + gap);
                waveFragment.setRange(0L, gap);
                waveFragment.setCurrentTime(gap);
                activity.switchFragment(this, waveFragment);
                break;
            case com.sellarel.mcloud.rafy.R.id.avg_text_number:
            case com.sellarel.mcloud.rafy.R.id.mwv_heart_rate_wave:
                activity.switchFragment(this, new HeartRateTrendFragment());
                break;
            case com.sellarel.mcloud.rafy.R.id.text_stop:
                new AlertDialog.Builder(getActivity()).setMessage("是否停止此次心电监测？")
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Set before cancelMeasure so that the stop status arriving later
                                // is handled as user-requested, through stopMonitoring, rather
                                // than as a failure dialog.
                                stopRequested = true;
                                showProgress("正在停止监测...");
                                stopMonitor();
                                dialog.dismiss();
                            }
                        }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
                break;
            case com.sellarel.mcloud.rafy.R.id.buttn_say:
                startMarking();
                break;
            case com.sellarel.mcloud.rafy.R.id.wave_height:
                onAmplitudeClick();
                break;
            case com.sellarel.mcloud.rafy.R.id.text_recent_event:
                // Opens the wave view at the latest cached event, or shows a toast when the cache
                // has none.
                Event lastEvent = cache.getLastEvent();
                if (lastEvent != null) {
                    waveFragment = new EcgWaveFragment();
                    waveFragment.setEvent(lastEvent);
                    activity.switchFragment(this, waveFragment);
                } else {
                    ToastUtil.show(activity, "未检测到事件");
                }
                break;
            case com.sellarel.mcloud.rafy.R.id.text_allresult:
                activity.switchFragment(this, new EcgEventStatisFragment());
                break;
            case com.sellarel.widget.R.id.actionbar_left:
                handleBack();
                break;
            default:
                break;
        }
    }


    /**
     * When a current record exists, pending events are flushed before the record is updated, and
     * the caches are released last. The activity finishes even when no record exists.
     */
    @Override
    public void handleBack() {
        Log.v("EcgMeasureFragment", "popBackStack+");
        Record currentRecord = cache.getCurrentRecord();
        if (currentRecord != null) {
            cache.flushEvents();
            cache.updateRecord(currentRecord.getMeasureUID());
            Log.v("EcgMeasureFragment", "popBackStack+-");
            cache.releaseCaches();
        }

        Log.v("EcgMeasureFragment", "popBackStack--");
        if (activity != null)
            activity.finish();

        Log.v("EcgMeasureFragment", "popBackStack-");
    }

    /**
     * The window starts five whole minutes before now, clamped at 0. For example, 12 min 40 s
     * elapsed gives baseTimeInv 12, start 7 and baseTime 420, so seconds 420–719 are cached and
     * read. Under five minutes the window starts at 0, and later seconds stay -2 until data
     * exists.
     */
    private void loadHeartRates() {
        // minutes elapsed since the monitoring started
        int baseTimeInv = (int) ((System.currentTimeMillis() - RecordDataCache.startTime) / 1000L / 60L);

        int start = baseTimeInv < 5 ? 0 : baseTimeInv - 5;
        int baseTime = start * 60;
        cache.cacheHeartRates(baseTime, 300);
        for (int i = 0; i < 300; i++) {
            // Each second is looked up by its millisecond offset encoded with TimeFormat; a
            // missing entry stores -2.
            int key = TimeFormat.encodeTime((long) ((baseTime + i) * 1000));
            HeartRate heartRateInfo = cache.getHeartRate(key);
            heartRateHistory[i] = heartRateInfo == null ? (short) -2
                    : (short) heartRateInfo.heartRate;
        }
    }

    /**
     * Hands the whole array to the trend widget, so heartRateWave must already be bound.
     */
    private void drawHeartRates() {
        if (heartRateHistory == null) {
            return;
        }
        heartRateWave.setSamples(heartRateHistory);
    }

    private void setLoadingProgress(int progress) {
        if (loadingView != null) {
            loadingView.setProgress(progress);
        }
    }

    /**
     * Any bluetoothState other than 2 shows the placeholder rate and a Bluetooth interruption
     * message; state 2 clears the message.
     */
    private void updateConnectionState(int timeStamp) {
        if (activity.bluetoothState != 2) {
            if (heartRateText != null) {
                heartRateText.setText("--");
            }
            if (waveErrView != null) {
                waveErrView.setText("蓝牙中断");
            }
        } else {
            waveErrView.setText("");
        }
    }

    /**
     * The line color defaults to blue, used for normal and plain abnormal events.
     */
    private void showEvent(int event) {
        int color = 0xFF79C8FF;
        // Until more than 6 s have elapsed, no event is shown and the wave line is grey, whatever
        // the event code.
        if (!durationReached) {
            currentEventView.setText("无");
            currentEventView.setVisibility(View.GONE);
            color = 0xFF444444;
        } else if (event == 0) {
            currentEventView.setText("正常");
            currentEventView.setVisibility(View.GONE);
        } else {
            String eventDescription = EcgReporter.TypeAndTime.describeFeel(event);
            int background;
            int icon;
            // Warning is checked before ventricular, so an event that is both gets the warning
            // style. Other non-zero events use the abnormal icon with the default blue.
            if (Event.isWarning(event)) {
                color = 0xFFFE662A;
                icon = com.sellarel.mcloud.rafy.R.drawable.dd_warning;
                background = com.sellarel.mcloud.rafy.R.drawable.shape_current_event_warning_bg;
            } else if (Event.isVentricular(event)) {
                color = 0xFFF6B37F;
                icon = com.sellarel.mcloud.rafy.R.drawable.dd_vent;
                background = com.sellarel.mcloud.rafy.R.drawable.shape_current_event_vent_bg;
            } else {
                icon = com.sellarel.mcloud.rafy.R.drawable.dd_abnormal;
                background = com.sellarel.mcloud.rafy.R.drawable.shape_current_event_bg;
            }
            currentEventView.setVisibility(View.VISIBLE);
            currentEventView.setText(eventDescription);
            currentEventView.setTextColor(color);
            currentEventView.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
            currentEventView.setBackgroundResource(background);
            // The recent-event text is updated only for non-zero events, so it keeps the last
            // abnormal event after the rhythm returns to normal.
            recentEventView.setText(eventDescription);
            recentEventView.setTextColor(color);
        }
        // The wave line always takes the color chosen above, even when the event view is hidden.
        waveCanvas.setLineColor(color);
    }

    private void updateEventStats() {
        // The count is the size of the first list after the reporter rebuilds it. The recent-event
        // text then comes from the cache's last event, where type 0 is shown as a self-felt mark.
        reporter.buildEventsAndTimeList();
        int eventCount = reporter.eventsAndTimeList.get(0).size();
        if (eventCount > 0) {
            Event event = cache.getLastEvent();
            if (event != null) {
                int type = event.type;
                String eventDescription = type == 0 ? "自感标记" : EcgReporter.TypeAndTime
                        .describeFeel(type);
                recentEventView.setText(eventDescription);
            } else {
                recentEventView.setText("无");
            }
        } else {
            recentEventView.setText("无");
        }
        eventCountView.setText(eventCount + "");

        reporter.computeHeartRateStats();
        // Only averages strictly between 0 and 510 are shown, truncated, so 72.6 displays as 72.
        // Zero, negatives and 510 or more show "--".
        String avgR = reporter.avgHeartRate > 0 && reporter.avgHeartRate < 510 ? (int) reporter.avgHeartRate + ""
                : "--";
        avgHeartRateView.setText(avgR);
    }

    /**
     * Only asks the controller to cancel; the fragment's own stop handling runs later from
     * handleDeviceMessage.
     */
    private void stopMonitor() {
        measureController.cancelMeasure();
    }

    /**
     * Reuses recordProgress's loading dialog with new text. Cancelling it while a mark is pending
     * clears the flag and cancels the record controller; markTime is left as is.
     */
    private void showProgress(String message) {
        if (recordProgress != null) {
            recordProgress.showLoading(message, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    if (markPending) {
                        markPending = false;
                        recordController.cancel();
                    }
                }
            });
        }
    }

    private void hideProgress() {
        if (recordProgress != null && recordProgress.isLoadingShowing()) {
            recordProgress.dismissLoading();
        }
    }

    /**
     * Builds the reconnect dialog without showing it, and only when none exists. Confirm restarts
     * the measurement and cancel finishes the activity. Both handlers dismiss through the field,
     * so it must still be set when clicked.
     */
    private void showErrorDialog(String title, String content) {
        if (messageDialog == null) {
            ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    // 重新连接
                    messageDialog.dismiss();
                    activity.restartMeasure((Bundle) null);
                }

                @Override
                public void onCancel() {
                    messageDialog.dismiss();
                    getActivity().finish();
                }
            };
            String strReconnect = getString(com.sellarel.mcloud.rafy.R.string.reconnect);
            String strExitMeasure = getString(com.sellarel.mcloud.rafy.R.string.action_exitmeasure);
            ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(),
                    1, listener, title,
                    content, strReconnect, strExitMeasure);

            messageDialog = confirmDialog.build();
        }
    }

    /**
     * Does nothing when detached or when the host is missing or inactive. Otherwise it builds the
     * reconnect dialog if needed and shows whichever dialog is stored.
     */
    private void showDialog(String title, String content) {
        if (!this.isDetached()) {
            if (activity == null || !activity.isActive)
                return;
            if (messageDialog == null)
                showErrorDialog(title, content);

            messageDialog.show();
        }
    }

    /**
     * Clearing the field makes the next showDialog or showExitDialog build a new dialog with its
     * own text.
     */
    private void dismissDialog() {
        if (messageDialog != null) {
            messageDialog.dismiss();
            messageDialog = null;
        }
    }

    private void showExitDialog(String title, String content, boolean isFinish) {
        if (!this.isDetached()) {
            // Stored before the activity check, so even a call that returns early changes what an
            // already built exit dialog does on confirm.
            finishOnConfirm = isFinish;
            if (activity == null || !activity.isActive)
                return;
            if (messageDialog == null) {
                ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        messageDialog.dismiss();
                        if (finishOnConfirm) {
                            activity.finishMeasure();
                        } else {
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void onCancel() {
                        messageDialog.dismiss();
                        getActivity().finish();
                    }
                };
                String strExitMeasure = getString(com.sellarel.mcloud.rafy.R.string.action_exitmeasure);
                ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(),
                        0, listener, title,
                        content, strExitMeasure, strExitMeasure);

                messageDialog = confirmDialog.build();
            }
            messageDialog.show();
        }
    }

    /**
     * Unless a stop is pending, loading is hidden when the timestamp falls outside the 15 s after
     * the mark. For example, with markTime 12000, timestamp 20000 keeps the dialog and 27000 hides
     * it.
     */
    private void onVrgData(VRG vrgInfo) {
        long timestamp = TimeFormat.decodeTime(vrgInfo.timeStamp);
        lastMeasureTime = timestamp;
        if (!stopRequested
                && (timestamp <= markTime || timestamp >= markTime + 15 * 1000)) {
            hideProgress();
        }
        // 换算心电实时心率
        currentHeartRate = (int) vrgInfo.heartRate + "";
        // Keeps 80 when no reading is displayed, so that is the value the color check receives.
        short heartRate = 80;

        // 510 means no value, 511 means zero
        if (checkDuration(timestamp) && vrgInfo.heartRate != 510) {
            // 511 becomes 0 for both the text and the color check; any other accepted value is
            // used as received.
            if (vrgInfo.heartRate == 511) {
                currentHeartRate = "0";
                heartRate = 0;
            } else {
                heartRate = vrgInfo.heartRate;
            }
        } else {
            // Reached when 6 s have not yet elapsed or the value is 510; the text shows "--".
            currentHeartRate = "--";
        }
        Log.i("EcgMeasureFragment", "heart rate value =" + vrgInfo.heartRate + ",display =" + vrgInfo.heartRate);
        if (heartRateText != null)
            heartRateText.setText(currentHeartRate);

        if (HeartRateLimit.isHeartRateHigh(heartRate)) {
            heartRateText.setTextColor(0xFFFE662A);
        } else if (HeartRateLimit.isHeartRateLow(heartRate)) {
            heartRateText.setTextColor(0xFFFE662A);
        } else {
            heartRateText.setTextColor(0xFF525F79);
        }

        // A change in the bits above bit 16 of the encoded timestamp reloads the history window
        // and the statistics; changes in lower bits alone do neither.
        int minutes = vrgInfo.timeStamp >> 17;
        if (minutes != (lastVrgTime >> 17)) {
            Log.d("EcgMeasureFragment", " minuteVrg = " + minutes);
            if (heartRateWave != null) {
                loadHeartRates();
                drawHeartRates();
            }
            updateEventStats();
            lastVrgTime = vrgInfo.timeStamp;
        }
        updateConnectionState(vrgInfo.timeStamp);
        // The power value goes straight to the battery widget as its progress.
        setLoadingProgress(vrgInfo.power);

        showEvent(vrgInfo.event);
        // Statistics also refresh whenever the event code changes, separately from the timestamp
        // check above.
        if (vrgInfo.event != lastEvent) {
            updateEventStats();
            lastEvent = vrgInfo.event;
        }
        // Each record with a drop cancels the previous toast and shows a new one; the first record
        // without a drop cancels the last toast.
        if (vrgInfo.electrodeDrop) {
            if (toast != null)
                toast.cancel();
            toast = Toast.makeText(activity, com.sellarel.mcloud.rafy.R.string.electrode_loss_hint,
                    Toast.LENGTH_SHORT);
            toast.show();
        } else {
            if (toast != null) {
                toast.cancel();
                toast = null;
            }
        }
    }

    /**
     * Maps the time since the mark onto 30 s. For example, 12000 ms after the mark gives
     * 12000*100/30000 = 40%, and 30 s or more gives 100. A slice before the mark gives a negative
     * value, shown without its sign.
     */
    private void onSliceProgress(EcgSlice slice) {
        long timestamp = TimeFormat.decodeTime(slice.timeStamp);
        long progress = timestamp - markTime;
        if (progress < 30 * 1000) {
            progress = progress * 100 / (30 * 1000);
        } else {
            progress = 100;
        }
        showProgress("正在上传 " + Math.abs(progress) + "%");
    }

    /**
     * With a current record it only hides loading; without one it shows a non-finishing exit
     * dialog. Both paths then stop monitoring on the current account and start a profile update,
     * so that account must be non-null.
     */
    private void stopMonitoring() {
        Record currentRecord = cache.getCurrentRecord();
        if (currentRecord != null) {
            Log.v("EcgMeasureFragment", "[monitor stop] queryAbstract called..." + (int) currentRecord.deviceRecordId);
            hideProgress();
        } else {
            showExitDialog("监测失败", "无法开启监测，请检查导联线是否连接。", false);
            hideProgress();
        }

        Account current = AccountProxy.getInstance().getCurrentAccount();
        current.stopMonitor(26);
        TaskLauncher.startProfileUpdate(activity, current, null);
    }

    /**
     * Runs after the base class and ignores messages while the fragment is not visible. For what
     * 512 the status is arg1 itself; for 514 and 515 it is the low word of arg1 from
     * EcgMonitor.getLowWord.
     */
    @Override
    public void handleDeviceMessage(Message msg) {
        super.handleDeviceMessage(msg);
        if (!this.isVisible())
            return;
        switch (msg.what) {
            case 512:
                switch (msg.arg1) {
                    case 4:
                        // For an unrequested stop, the timing decides the dialog. After more than
                        // 20 s since measureBaseTime, the dialog's confirm calls finishMeasure.
                        // Sooner than that, it shows the lead-wire hint and confirm only finishes
                        // the activity.
                        if (!stopRequested) {
                            hideProgress();
                            if (System.currentTimeMillis() - EcgMonitor.measureBaseTime > 20 * 1000) {
                                showExitDialog("监测停止", "心电仪监测终止，请检查心电仪。", true);
                                break;
                            }
                            showExitDialog("监测停止", "无法开启监测，请检查导联线是否连接。", false);
                            break;
                        }
                        // A user-requested stop finishes through stopMonitoring and then
                        // finishMeasure.
                        stopMonitoring();
                        activity.finishMeasure();
                        break;
                    case 1002:
                        dismissDialog();
                        showProgress("重新连接中");
                        break;
                    case 1006:
                        // Four failure codes share this counter, so mixed failures add up; a
                        // dialog appears once the count exceeds 3.
                        errorCount++;
                        if (errorCount > 3) {
                            hideProgress();
                            showDialog("连接失败", "未找到心电仪，请检查是否打开");
                        }
                        break;
                    case 1007:
                        errorCount++;
                        if (errorCount > 3) {
                            showDialog("连接断开", "蓝牙连接断开，请检查设备");
                        }
                        // The disconnect codes update the connection text on every occurrence,
                        // even before the dialog threshold.
                        updateConnectionState(0);
                        break;
                    case 1011:
                        dismissDialog();
                        showProgress("重新连接中");
                        break;
                    case 1012:
                        // A successful connect resets the failure count, so the next failures
                        // start again from zero before a dialog appears.
                        errorCount = 0;
                        hideProgress();
                        Toast.makeText(getActivity(), "心电仪连接成功", Toast.LENGTH_SHORT).show();
                        break;
                    case 1013:
                        errorCount++;
                        if (errorCount > 3) {
                            hideProgress();
                            showDialog("连接失败", "设备连接失败，请重试");
                        }
                        break;
                    case 1014:
                        errorCount++;
                        if (errorCount > 3) {
                            showDialog("连接断开", "设备连接断开，请检查设备");
                        }
                        updateConnectionState(0);
                        break;
                    default:
                        break;
                }
                break;
            case 514: {
                int code = EcgMonitor.getLowWord(msg.arg1);
                switch (code) {
                    case -1:
                        // The raw payload is logged as a string only in verbose mode.
                        if (FrameworkFlags.verboseMode) {
                            Log.d("EcgMeasureFragment", "binary result ="
                                    + new String((byte[]) msg.obj));
                        }
                        break;
                    case 9:
                        if (msg.obj instanceof Integer) {
                            setLoadingProgress(((Integer) msg.obj).intValue());
                        }
                        break;
                    case 11:
                        Log.v("EcgMeasureFragment", "[monitor stop] monitor page recv ...");
                        stopMonitoring();
                        activity.finishMeasure();
                        break;
                    case 36:
                        Toast.makeText(activity, "文件操作错误", Toast.LENGTH_LONG).show();
                        break;
                    case 40:
                        showDialog("心电仪错误", "心电仪需要格式化SD卡，请长按10s心电仪按键进行格式化");
                        break;
                    case 41:
                        showDialog("心电仪错误", "心电仪文件系统错误，请尝试重启心电仪");
                        break;
                    case 42:
                        break;
                    case 53: {
                        // Non-wave payloads never reach the canvas; only those with arg2 0xfe
                        // clear the dialog and show the waveform loading text.
                        if (!(msg.obj instanceof EcgWave)) {
                            if (msg.arg2 == 0xfe) {
                                dismissDialog();
                                showProgress("正在获取波形...");
                            }
                            return;
                        }
                        hideProgress();
                        EcgWave ecgwave = (EcgWave) msg.obj;
                        onEcgWave(ecgwave);
                        // Wave seconds are converted to milliseconds. A pending mark is saved once
                        // a wave more than 15 s past markTime arrives; for markTime 12000 that
                        // takes a wave stamped 28.
                        if (markTime > 0 && (ecgwave.timeStamp * 1000) > (markTime + 15 * 1000)) {
                            saveRecord();
                        }
                        break;
                    }
                    case 54: {
                        // Only records with arg2 0 and a VRG payload are processed; anything else
                        // returns early.
                        if (msg.arg2 != 0)
                            return;
                        if (!(msg.obj instanceof VRG))
                            return;
                        VRG vrgInfo = (VRG) msg.obj;
                        Log.v("EcgMeasureFragment", "[vrg info] : drop =" + vrgInfo.electrodeDrop + ", power =" + vrgInfo.power + ", low =" + vrgInfo.event);
                        onVrgData(vrgInfo);
                        break;
                    }
                    case 56:
                    case 57:
                        if (!stopRequested)
                            showProgress("获取历史监测...");
                        // Link visibility is recomputed from the cache's event map each time
                        // either code arrives.
                        allResultView.setVisibility(cache.eventsByType.size() > 0 ? View.VISIBLE : View.INVISIBLE);
                        break;
                    case 58:
                        // Slice progress is shown only while a mark is pending.
                        if (!markPending)
                            return;
                        if (!(msg.obj instanceof EcgSlice))
                            return;
                        onSliceProgress((EcgSlice) msg.obj);
                        break;
                    default:
                        break;
                }
                break;
            }
            case 515:
                // Only low word 1284 hides the loading dialog and saves the mark's recording;
                // other codes are ignored.
                if (EcgMonitor.getLowWord(msg.arg1) != 1284) {
                    break;
                }
                hideProgress();
                saveRecord();
                break;
            default:
                break;
        }
    }

    @Override
    public void onServiceConnectComplete() {
    }
}
