/*
 * Runs the live blood oxygen measurement screen. It builds a custom action bar, adds the wave and
 * histogram views, starts a once-a-second duration ticker and binds a media service that can play
 * a warning clip. Device messages come in through handleDeviceMessage and go to
 * handleServiceResult. That method stores the device id, turns "oxygen;rate" readings into the
 * value views and the alarm, forwards wave strings to the two chart views' static handlers, or
 * sends error codes into one shared dialog tracked by dialogState and dialogShown. submitResult
 * packs the last readings into a Bundle for the host's result view, and onDestroyView undoes the
 * wake lock, ticker, dialog and media service set up earlier.
 */
package com.sellarel.cloud.measure.bloodoxygen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.controller.module.device.SettingItem;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.util.WakeLockHelper;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.media.broad.MediaBroadcastHolder;
import com.sellarel.media.listener.MediaPlaybackListener;
import com.sellarel.mcloud.data.bean.java.CloudDevice;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.media.bean.Media;
import com.sellarel.media.service.ServiceManager;
import com.sellarel.widget.OxygenWaveView;
import com.sellarel.widget.PulseHistogramView;

import java.util.LinkedList;
import java.util.List;

/**
 * Screen shown while a blood oxygen measurement runs. It shows a one-second duration ticker, the
 * wave and histogram views and the latest oxygen and rate values. It reacts to service messages
 * passed to handleDeviceMessage, and plays a warning sound for low oxygen when the alert setting is on.
 */
public class OxygenMeasureFragment extends MeasureBaseFragment implements
        View.OnClickListener, MediaPlaybackListener {

    private View rootView;

    /**
     * 测量时长
     */
    private TextView durationTextView;

    private OxygenWaveView oxygenWaveView;
    /**
     * 血氧波形
     */
    private LinearLayout oxWaveLayout;

    /**
     * 血氧柱图
     */
    private LinearLayout pulseWaveHistogramLayout;

    private PulseHistogramView histogramView;

    private TextView oxygenTextView;

    private TextView rateTextView;

    private Button completeButton;

    private CloudDevice device;
    /**
     * Latest oxygen reading as text. updateResultViews and updateAlarmState parse it with
     * Integer.valueOf, and it is forced to "0" after an error, or before submitting when it is
     * empty.
     */
    private String oxygenValue;

    private String rateValue;

    /**
     * Set by handleMeasureError and cleared only when both readings are positive.
     */
    private boolean resultInvalid = false;

    /**
     * True between onPause and onResume. On the first start it is false, so onStart calls
     * onDeviceDisconnected. After a pause, onStart runs before onResume clears the flag, so that
     * call is skipped.
     */
    private boolean isPaused = false;

    private String deviceId;

    /**
     * 曲线波形数据
     */
    private String waveData;

    private Dialog dialog;

    /**
     * Set when the first code-6 wave arrives, so onResume re-sends the stored wave only if one has
     * come in.
     */
    private boolean waveReceived = false;

    private MeasureActivity measureActivity;

    /**
     * Set in onActivityCreated just before the first ticker message, and the ticker measures
     * elapsed time from it.
     */
    private Long startTime;

    private ServiceManager serviceManager;

    /**
     * Read once in loadDeviceSettings; a missing OXY_ALERT setting counts as off.
     */
    private boolean oxyAlertEnabled;

    private String pendingText = "";

    private boolean destroyed = false;
    /**
     * 当前显示的对话框类型：1 测量异常，2 蓝牙断开，3 低电量，0 无
     */
    private int dialogState = 0;
    /**
     * 对话框是否已经显示
     */
    private boolean dialogShown = false;

    /**
     * Requires the host to be a MeasureActivity. It is called from onCreateView, so device is set
     * before onStart uses it.
     */
    private void loadDeviceSettings() {
        device = ((MeasureActivity) getActivity()).getDevice();
        // getSettingValue is called twice: once for the null check and once for the Boolean cast.
        oxyAlertEnabled = MeasureFactory.getSettingValue(SettingItem.OXY_ALERT) == null ? false
                : (Boolean) MeasureFactory.getSettingValue(SettingItem.OXY_ALERT);
    }

    public OxygenMeasureFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as the host for every later call; the cast throws ClassCastException under any
        // other activity type.
        measureActivity = (MeasureActivity) activity;
        // Global debug flag switched on for this screen and switched off again in onDestroyView.
        CloudApplication.sDebugEnabled=true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        loadDeviceSettings();
        rootView = inflater.inflate(R.layout.fragment_oxygen_measure, container, false);

         durationTextView = (TextView) rootView.findViewById(R.id.tv_measure_duration);
         rootView.findViewById(R.id.divide_measure_time).setVisibility(View.VISIBLE);
        durationTextView.setVisibility(View.VISIBLE);
         // Calling onVisible here rebuilds the custom action bar each time the view is created.
         onVisible();
        oxygenTextView = (TextView) rootView.findViewById(R.id.oxygen_measure_value_oxygenTV);
        rateTextView = (TextView) rootView.findViewById(R.id.oxygen_measure_value_rateTV);

        oxWaveLayout = (LinearLayout) rootView.findViewById(R.id.oxwave_ly);
        pulseWaveHistogramLayout = (LinearLayout) rootView.findViewById(R.id.pulse_wave_histogram);

        completeButton = (Button) rootView.findViewById(R.id.oxygen_measure_complete);


        return rootView;
    }

    @Override
    protected void onVisible() {
        // Swaps the action bar for a custom view. Its title is the contact's display name, and its
        // left cancel button reaches handleBack through onClick.
        ActionBar actionbar = measureActivity.getSupportActionBar();
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        LayoutInflater nflater = LayoutInflater.from(getActivity());
        View v = nflater.inflate(com.sellarel.profile.R.layout.custom_actionbar_with_image, null);
        TextView view = (TextView) v.findViewById(com.sellarel.profile.R.id.actionbar_title);
        view.setText(measureActivity.getContactPerson().getDisplayName());
        view.setOnClickListener(this);
        ImageButton left = (ImageButton) v.findViewById(com.sellarel.widget.R.id.actionbar_left);
        left.setImageResource(R.drawable.personalinformationview_ic_cancel);
        left.setOnClickListener(this);
        actionbar.setCustomView(v, params);
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setDisplayShowCustomEnabled(true);
        // Clears the toolbar's content insets so the custom view spans the full width; this is
        // skipped while the view has no parent.
        if (actionbar.getCustomView() != null && actionbar.getCustomView().getParent() != null) {
            ((Toolbar) actionbar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

            // updateResultViews and handleMeasureError later switch whether this button is
            // enabled.
            completeButton.setVisibility(View.VISIBLE);
        completeButton.setOnClickListener(this);

        addWaveViews();//创建血氧图像界面，等待接收血氧数据的波形
        // Creates the service manager that onServiceConnectComplete, updateAlarmState and isServiceReady rely
        // on.
        bindMediaService();//初始化媒体播放服务

        // startTime must be set before the first 272 message, because the handler subtracts it on
        // every tick.
        startTime = System.currentTimeMillis();
        handler.sendEmptyMessage(272);

    }

    @Override
    public void onStart() {
        super.onStart();

        // Acquired on each start and released in onDestroyView.
        WakeLockHelper.acquireWakeLock();
        if (!isPaused) {
            onDeviceDisconnected(device);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        isPaused = false;
        super.onResume();
        // After a pause, the last stored wave is pushed again, but only when both chart handlers
        // exist and a wave has been received.
        if (null == OxygenWaveView.handler || null == PulseHistogramView.handler) {
            return;
        }
        if (TextUtils.isEmpty(waveData)) {
            return;
        }
        if (waveReceived) {
            sendWaveData();
        }
    }

    @Override
    public void onPause() {
        isPaused = true;
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The 272 ticker is removed here because its handler writes to durationTextView. The
        // measurement, dialog and media service are then stopped in turn before the view goes.
        WakeLockHelper.releaseWakeLock();
        handler.removeMessages(272);
        stopMeasure();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (serviceManager != null) {
            serviceManager.stopPlayback();
            serviceManager.shutdown();
            serviceManager.stop();
            // The shared holder is cleared only if it still points at this fragment's manager, so
            // a manager set by another instance stays in place.
            if (MediaBroadcastHolder.serviceManager == serviceManager) {
                MediaBroadcastHolder.serviceManager = null;
            }
            serviceManager = null;
        }
        if (!destroyed) {
            destroyed = false;
        }
        // Fires property_refresh_my_modules with null old and new values as the measuring view
        // goes away.
        PropertyCenter.getInstance().firePropertyChange(
                "property_refresh_my_modules", null,
                null);
        CloudApplication.sDebugEnabled=false;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        stopMeasure();
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        // Complete submits the readings, the left action bar button ends the measurement, and a
        // title click does nothing.
        switch (v.getId()) {
            case R.id.oxygen_measure_complete:
                submitResult();
                break;
            case R.id.actionbar_title:

                break;
            case R.id.actionbar_left:{
                handleBack();
                break;}
            default:
                break;
        }
    }

    @Override
    public void onServiceConnectComplete() {
        // Runs once the media service is bound. It loads a one-item playlist holding the warning
        // clip, which updateAlarmState later starts or stops.
        List<Media> playlist = new LinkedList<Media>();
        Media warn = new Media();
        warn.setRawId(R.raw.warn);
        playlist.add(warn);
        serviceManager.setPlaylist(playlist);
        serviceManager.setRepeatMode(0);
    }

    private void addWaveViews() {
        // Both views are built in code from the screen size. sendWaveData feeds them through their
        // static handlers, not through these fields.
        oxygenWaveView = new OxygenWaveView(measureActivity, null,
                CloudApplication.screenWidth, CloudApplication.screenHeight);
        oxWaveLayout.addView(oxygenWaveView);

        histogramView = new PulseHistogramView(measureActivity, null, CloudApplication.screenWidth,
                CloudApplication.screenHeight);
        pulseWaveHistogramLayout.addView(histogramView);
        pulseWaveHistogramLayout.setBackgroundColor(0xffd9eeff);
    }

    private void bindMediaService() {
        // The manager is also published in MediaBroadcastHolder, and onDestroyView clears both
        // references.
        serviceManager = new ServiceManager(measureActivity);
        MediaBroadcastHolder.serviceManager = serviceManager;
        serviceManager.setListener(this);
        serviceManager.bind();
    }

    /**
     * 将波形数据发送给波形图和柱状图。
     */
    private void sendWaveData() {
        // The same wave string goes to each chart, and a null handler is skipped. A wave that
        // arrives before the handlers exist is only kept in waveData.
        if (OxygenWaveView.handler != null) {
            Message msg = OxygenWaveView.handler.obtainMessage();
            if (msg != null) {
                msg.obj = waveData;
                msg.sendToTarget();
            }
        }
        if (PulseHistogramView.handler != null) {
            Message msg = PulseHistogramView.handler.obtainMessage();
            if (msg != null) {
                msg.obj = waveData;
                msg.sendToTarget();
            }
        }
    }

    /**
     * Ticker: each 272 message shows the whole seconds since startTime. For example, 65 400 ms
     * elapsed shows 65 seconds. It then schedules the next tick one second later.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 272) {
                durationTextView.setText(DateUtils.formatDuration((int) ((System
                        .currentTimeMillis() - startTime) / 1000)));
                // Dropping any queued 272 first keeps a single tick chain, even if 272 is sent
                // again from elsewhere.
                removeMessages(272);
                sendEmptyMessageDelayed(272, 1000);
            }
        }
    };

    /**
     * Empty readings are sent as "0", so the Bundle always carries oxygen and rate strings.
     * device_id stays null if no code-1 message has arrived.
     */
    private void submitResult() {
        // Closes the activity's measurement dialog, if one exists, before switching to the result
        // view.
        if (measureActivity.measureDialog != null) {
            measureActivity.measureDialog.dismiss();
        }

        if (TextUtils.isEmpty(oxygenValue))
            oxygenValue = "0";
        if (TextUtils.isEmpty(rateValue))
            rateValue = "0";

        Bundle bundle = new Bundle();
        bundle.putString("oxygen", oxygenValue);
        bundle.putString("rate", rateValue);
        bundle.putString("device_id", deviceId);
        measureActivity.showResult(bundle);
    }

    @Override
    public void handleDeviceMessage(Message msg) {

        // Messages are dropped only when the fragment is both detached and not visible.
        if (isDetached() && !isVisible()) {
            return;
        }
        switch (msg.what) {
            // For message 512, only arg1 equal to 1014 is acted on: the measurement stops and the
            // Bluetooth dialog opens.
            case 512: {
                int result = msg.arg1;
                if (result == 1014) {
                    stopMeasure();
                    showBluetoothError();
                }
            }
            break;
            // Message 514 carries a code in arg1, a result in arg2 and a string payload in obj.
            case 514: {
                int code = msg.arg1;
                int result = msg.arg2;
                String data = (String) msg.obj;

                handleServiceResult(code, result, data);
            }
            break;
        }
    }

    /**
     * Dispatches on code and result. Code 1 stores the device id. Code 2 with a non-zero result,
     * and code 0 with -1, take the error path. Code 2 with result 0 is a reading, and code 6 is
     * wave data. Any other combination is ignored.
     */
    private void handleServiceResult(int code, int result, String data) {
        if (code == 1) {
            deviceId = data;
        } else if (code == 2 && result != 0) {
            if (!isDetached()) {
                handleMeasureError(result, data);
            }
        } else if (code == 0
                && result == -1) {
            if (!isDetached()) {
                handleMeasureError(result, getString(R.string.insert_spo2));
            }

        } else if (code == 2 && result == 0) {
            // Readings arrive as "oxygen;rate": for example, "97;72" gives oxygen 97 and rate 72.
            // A payload with no semicolon splits into one field and is dropped.
            String[] values = data.split(";");
            if ((values != null ? values.length : 0) <= 1) {
                return;
            }
            // Fresh data closes an open dialog unless the low battery flow has set dialogShown.
            if (dialog != null && dialog.isShowing() && !dialogShown) {
                dialogState = 0;
                dialog.dismiss();
            }
            oxygenValue = values[0];
            rateValue = values[1];
            // Both the alarm check and the view update parse these strings as integers, so a
            // non-numeric field throws NumberFormatException.
            updateAlarmState(oxygenValue);
            updateResultViews();
        } else if (code == 6) {
            if (dialog != null && dialog.isShowing() && !dialogShown) {
                dialog.dismiss();
                dialogState = 0;
            }
            // The newest wave replaces the stored one and is pushed at once; onResume reuses the
            // stored copy after a pause.
            waveData = data;
            waveReceived = true;
            sendWaveData();
        }
    }

    /**
     * Skipped while the fragment is not visible. A value of 0 or below shows the no-value text.
     * The complete button is enabled only when both values are positive, so 97 and 0 disables it.
     */
    private void updateResultViews() {
        if (!isVisible()) {
            return;
        }
        if (Integer.valueOf(oxygenValue) > 0) {
            oxygenTextView.setText(oxygenValue);
        } else {
            oxygenTextView.setText(getResourceText(R.string.no_value));
        }

        if (Integer.valueOf(rateValue) > 0) {
            rateTextView.setText(rateValue);
        } else {
            rateTextView.setText(getResourceText(R.string.no_value));
        }

        if (Integer.valueOf(oxygenValue) > 0 && Integer.valueOf(rateValue) > 0) {
            resultInvalid = false;
            completeButton.setEnabled(true);
        } else {
            completeButton.setEnabled(false);
        }
    }

    /**
     * Acts only with the alert setting on and a ready service. Oxygen from 1 to 89 starts the
     * warning clip: 88 starts it, while 90 or 0 stops playback.
     */
    private void updateAlarmState(String value) {
        if (oxyAlertEnabled && isServiceReady()) {
            if (Integer.valueOf(value) > 0 && Integer.valueOf(value) < 90) {
                serviceManager.start();
            } else {
                serviceManager.stopPlayback();
            }
        }
    }

    /**
     * Ready means a manager exists and its state is not -1.
     */
    private boolean isServiceReady() {
        if (serviceManager == null) {
            return false;
        }
        return !(serviceManager.getState() == -1);
    }

    // 创建血氧仪异常的对话框
    private void showDialog(String title, String msg, String positiveText,
                            DialogInterface.OnClickListener positiveListenner, String negativeText,
                            DialogInterface.OnClickListener negativeListenner) {
        // The builder is filled before the host and detach checks. When either check fails,
        // nothing is shown and the current dialog is left as it is.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg);
        builder.setTitle(title);
        if (positiveListenner != null) {
            builder.setPositiveButton(positiveText, positiveListenner);
        }
        if (negativeListenner != null) {
            builder.setNegativeButton(negativeText, negativeListenner);
        }
        if (measureActivity == null) {
            return;
        }
        if (isDetached()) {
            return;
        }

        // Only one dialog is kept, so an open one is dismissed before the new one is built.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialogState = 0;
        }
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // 对话框被取消时重置状态
                dialogState = 0;
            }
        });
        dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // 对话框关闭时同样重置状态
                dialogState = 0;
            }
        });
        // The dialog cannot be closed by back or by an outside touch, so the user must press a
        // button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * dialogState 3 keeps repeated low battery errors from reopening the dialog. Its only button
     * finishes the activity and clears both flags.
     */
    private void showLowBatteryDialog(String value) {
        if (dialogState == 3) {
            // 已经显示过，则忽略之
        } else {
            showDialog(getResourceText(R.string.low_battery),
                    getString(R.string.ear_low_battery),
                    getResourceText(com.sellarel.subscribe.R.string.public_submit),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            measureActivity.finish();
                            dialogState = 0;
                            dialogShown = false;
                        }
                    }, null, null);
            dialogState = 3;
        }
    }

    /**
     * Continue resets the state and calls onDeviceDisconnected; exit finishes the activity.
     */
    private void showAbnormalDialog(String value) {
        if (dialogState == 1) {
            // 已经显示的对话框
        } else {
            showDialog(getResourceText(R.string.measure_abnormal),
                    getString(R.string.insert_spo2),
                    getResourceText(R.string.continue_measure),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialogState = 0;
                            onDeviceDisconnected(device);
                        }
                    }, getResourceText(R.string.action_exitmeasure),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialogState = 0;
                            measureActivity.finish();
                        }
                    });
            dialogState = 1;
        }

    }

    /**
     * Reconnect asks the host to connect again with no extras; exit finishes the activity.
     */
    private void showBluetoothError() {
        if (dialogState == 2) {
            // 已经显示过，则忽略之
        } else {
            showDialog(getResourceText(R.string.bluetooth_connection_error),
                    getResourceText(R.string.bluetooth_disconnect),
                    getResourceText(R.string.reconnect), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialogState = 0;
                            measureActivity.startConnect((Bundle) null);

                        }
                    }, getResourceText(R.string.action_exitmeasure),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialogState = 0;
                            measureActivity.finish();

                        }
                    });
            dialogState = 2;
        }
    }

    /**
     * 错误码：1、3 显示低电量对话框<br>
     * 2、-1 显示测量异常对话框<br>
     */
    private void handleMeasureError(int errorCode, String msg) {
        // Every error zeroes both readings and disables the complete button before the detach
        // check, so a later submitResult sends "0" values.
        resultInvalid = true;
        oxygenValue = "0";
        rateValue = "0";
        completeButton.setEnabled(false);

        if (isDetached()) {
            return;
        }
        switch (errorCode) {
            case 1:
            case 3: {
                // dialogShown is set only on this path. After one low battery dialog, no further
                // low battery or abnormal dialog opens until its button is pressed.
                if (!dialogShown) {
                    showLowBatteryDialog(msg);
                    onMeasureStart();
                    stopMeasure();
                    dialogShown = true;
                }
            }
            break;
            case 2:
            case -1: {
                if (!dialogShown) {
                    showAbnormalDialog(msg);

                }
            }

            break;
            default:
                break;
        }
    }

    private void stopMeasure() {
        onMeasureStart();
    }

    /**
     * Strings are read through the application instance rather than the fragment's own context.
     */
    private String getResourceText(int resId) {
        return CloudApplication.getInstance().getResources()
                .getString(resId);
    }

    @Override
    public void handleBack() {
        // The action bar's left button and any caller of handleBack end the measurement through
        // the host activity.
        measureActivity.finishMeasure();
    }
}
