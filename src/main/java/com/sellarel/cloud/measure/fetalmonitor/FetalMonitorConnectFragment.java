/*
 * Runs the screen shown before a fetal monitor measurement, mirroring the hosting
 * MeasureActivity's Bluetooth state in the posture picture, hint text, start button and a
 * connection animation, and offering a device picker. onAttach keeps the activity, onCreateView
 * binds the views, onActivityCreated applies the current state and closes the flow for male
 * accounts, onStart takes a wake lock and asks the activity to connect, and onStop releases the
 * lock. Device events reach handleDeviceMessage, which first re-applies bluetoothState and then
 * reacts to message.what, reading message.arg1 for code 512. A failed connection is retried three
 * times before the activity is finished.
 */
package com.sellarel.cloud.measure.fetalmonitor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.Constants;
import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.util.WakeLockHelper;
import com.sellarel.cloud.comp.detect.adapter.ShowDeviceAdapter;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.RefuseMeausreFetalDialogActivity;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.ConfirmDialog;

import java.util.Arrays;

/**
 * @说明: 胎心监护仪连接fragment
 */
public class FetalMonitorConnectFragment extends MeasureBaseFragment implements View.OnClickListener {

    /**
     * Set in onAttach; the cast throws ClassCastException if the host is not a MeasureActivity,
     * and most methods here depend on this field.
     */
    private MeasureActivity measureActivity;

    private View rootView;
    private Button startButton;
    private ImageView fhrImage;
    /**
     * The image's original drawable, saved in onCreateView before the posture picture can replace
     * it, so the disconnected state can put the animation back.
     */
    private Drawable fhrAnimation;
    private TextView hintText;
    private TextView versionText;
    private LinearLayout connectionLayout;
    private ImageView connectFlagImage;//蓝牙连接动画
    /**
     * Built once by showConnectErrorDialog and reused afterwards; a successful connection
     * dismisses it if it is showing.
     */
    private Dialog connectDialog;
    /**
     * Set when the not-found dialog is shown so repeated not-found events do not reopen it;
     * cleared only when the user picks reconnect.
     */
    private boolean notFoundShown = false;
    private int connectState = 0;
    private String[] deviceNames;
    private View deviceListLayout;
    private ListView deviceListView;
    private LayoutInflater inflater;
    private ShowDeviceAdapter deviceAdapter;
    private Dialog deviceDialog;


    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.measureActivity = (MeasureActivity) activity;

    }


    @Override
    protected void onVisible() {
        ActionBar actionBar = measureActivity.getSupportActionBar();
        // -1 is MATCH_PARENT for width and height and 17 is Gravity.CENTER, so the custom bar
        // fills the action bar with its content centred.
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(-1, -1, 17);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_common, null);
        TextView title = (TextView) view.findViewById(com.sellarel.profile.R.id.actionbar_title);
        title.setTextColor(getResources().getColorStateList(R.color.selector_share_white_font));
        title.setText(measureActivity.getMeasureAccount().getDisplayName());
        ((RelativeLayout) view.findViewById(com.sellarel.widget.R.id.actionbar_left)).setOnClickListener(this);
        ((ImageView) view.findViewById(R.id.actionbar_left_img))
                .setImageResource(R.drawable.personalinformationview_ic_cancel);
        actionBar.setCustomView(view, params);
        // 16 is DISPLAY_SHOW_CUSTOM; setting it this way clears the other display options, so only
        // the custom view shows.
        actionBar.setDisplayOptions(16);
        actionBar.setDisplayShowCustomEnabled(true);
        // 去掉自定义标题栏两侧的留白
        if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
            ((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.fragment_fhm_connect, container, false);

        startButton = (Button) rootView.findViewById(R.id.btn_fetalheart_start);
        fhrImage = (ImageView) rootView.findViewById(R.id.fhr_img);
        // Captured before any state change swaps the image.
        fhrAnimation = fhrImage.getDrawable();
        hintText = (TextView) rootView.findViewById(com.sellarel.mchat.R.id.tv_hint);
        versionText = (TextView) rootView.findViewById(R.id.constans_version);
        versionText.setText(Constants.V_BLOODFETAL);

        rootView.findViewById(R.id.iv_user_guide_picture).setOnClickListener(this);
        rootView.findViewById(R.id.iv_user_guide_video).setOnClickListener(this);
        startButton.setOnClickListener(this);

        //蓝牙连接图标
        connectionLayout = (LinearLayout) rootView.findViewById(R.id.ll_connection);
        connectFlagImage = (ImageView) rootView.findViewById(R.id.pressure_connect_flag_iv);

        return rootView;
    }

    /**
     * INVISIBLE keeps the picture's space in the layout, so hiding it does not shift the other
     * views.
     */
    private void setGuidePictureVisible(boolean flag) {
        if (flag) {
            rootView.findViewById(R.id.iv_user_guide_picture).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.iv_user_guide_picture).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // refreshConnectState applies a connected or disconnected state at once,
        // restoreConnectState then deals with the other non-zero states, and finishIfMale runs
        // last.
        refreshConnectState();
        restoreConnectState();
        finishIfMale();
    }

    /**
     * 根据当前连接状态刷新界面
     */
    public void refreshConnectState() {
        // Only state 2 (connected) and state 4 (disconnected) change the UI. Any other state leaves it as it is.
        switch (measureActivity.bluetoothState) {
            case 2:
                setConnectedState(true);
                break;
            case 4:
                setConnectedState(false);
                break;
        }
    }

    private void setAnimationState(int state) {
        // The cast runs for every state, so connectFlagImage must hold an AnimationDrawable even
        // when state 0 only touches fhrImage.
        AnimationDrawable drawable = (AnimationDrawable) connectFlagImage.getDrawable();
        switch (state) {
            // State 0 means waiting for the device: show the connection row and run the waiting
            // animation, which needs fhrImage to hold an AnimationDrawable, as
            // setConnectedState(false) leaves it.
            case 0:
                connectionLayout.setVisibility(View.VISIBLE);
                AnimationDrawable animationDrawable = (AnimationDrawable) fhrImage.getDrawable();
                animationDrawable.run();
                break;
            case 1:
                connectionLayout.setVisibility(View.VISIBLE);
                //蓝牙连接中 连接蓝牙动画执行
                drawable.run();
                break;
            case 2://连接上蓝牙
                drawable.stop();
                connectionLayout.setVisibility(View.GONE);
                break;
        }
    }

    private void setConnectedState(boolean connected) {
        if (connected) {// 连接上蓝牙设备
            // The check is needed because an earlier connected call may already have replaced the
            // animation with the still posture picture.
            if (fhrImage.getDrawable() instanceof AnimationDrawable) {
                ((AnimationDrawable) fhrImage.getDrawable()).stop();
            }
            fhrImage.setImageResource(R.drawable.pic_fetal_monitor_correct_posture);
            hintText.setText(R.string.please_measure_the_correct_posture);
            // The button is enabled here, but onClick still checks bluetoothState before moving
            // on.
            startButton.setEnabled(true);
            if (connectDialog != null && connectDialog.isShowing()) {
                connectDialog.dismiss();
            }
            setGuidePictureVisible(true);

        } else {// 断开连接或进入无设备状态
            // The saved animation goes back first; otherwise the cast below would fail after a
            // connected state had shown the posture picture.
            fhrImage.setImageDrawable(fhrAnimation);
            AnimationDrawable animationDrawable = (AnimationDrawable) fhrImage.getDrawable();
            animationDrawable.run();
            hintText.setText(R.string.measure_fhm_open_device);
            startButton.setEnabled(false);
            setGuidePictureVisible(true);

        }
    }

    private void restoreConnectState() {

        // State 0 leaves the layout as inflated, -1 is passed to setAnimationState, and any other
        // value re-runs refreshConnectState.
        if (measureActivity.bluetoothState != 0) {
            if (measureActivity.bluetoothState == -1) {
                setAnimationState(measureActivity.bluetoothState);
            } else {
                refreshConnectState();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with the release in onStop, so the lock is held only while the fragment is
        // started.
        WakeLockHelper.acquireWakeLock();
        onVisible();

        // Called on every start, so returning to this screen begins a new connection attempt.
        measureActivity.connectDevice();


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
    public void onStop() {
        // This releases the wake lock taken in onStart.
        WakeLockHelper.releaseWakeLock();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Counts reconnect attempts made after failure code 1013; it changes the hint text and stops
     * code 256 from restarting the waiting animation once a retry has happened.
     */
    int retryCount = 0;

    @Override
    public void handleDeviceMessage(Message message) {
        FrameworkLog.logInfo("monitor connect msg:", "what:" + message.what + ",arg1" + message.arg1 + ",arg2:"
                + message.arg2 + ",obj:" + message.obj);
        // Runs for every message, so the picture and button follow bluetoothState even for codes
        // not handled below.
        refreshConnectState();

        switch (message.what) {
            // 256 shows the waiting animation only before the first retry.
            case 256:
                if (retryCount == 0) {
                    setAnimationState(0);
                }
                break;
            // 258 closes the device picker, as does the connecting status 1011 below.
            case 258:
                dismissDeviceDialog();
                break;

            // Handled the same way as status 1007 under code 512.
            case 1007://首次连接没连上
                setConnectedState(false);
                setAnimationState(0);
                break;

            case 1012:
                setConnectedState(true);
                setAnimationState(2);
                break;

            // 512 is a status message whose status code is in arg1.
            case 512:

                switch (message.arg1) {
                    case 1012:
                        setConnectedState(true);
                        setAnimationState(2);
                        break;
                    case 1011://连接中
                        setAnimationState(1);
                        if (retryCount == 0) {
                            hintText.setText("蓝牙连接中...");
                        } else {
                            hintText.setText("蓝牙第" + retryCount + "次重新连接中...");
                        }
                        dismissDeviceDialog();
                        break;
                    case 1002://搜索蓝牙中
                        hintText.setText("蓝牙搜索中...");
                        break;
                    case 1013:

                        // Post-increment: failures seen with retryCount 0, 1 and 2 reconnect, so
                        // the hint then reads attempt 1, 2 or 3. The fourth failure finds 3, shows
                        // the toast and closes the activity.
                        if (retryCount++ < 3) {
                            measureActivity.connectDevice();
                            hintText.setText("连接失败，重新连接中...");
                        } else {
                            ToastUtil.show(getContext(), "无法连接成功，退出");
                            handleBack();
                        }
                        break;
                    case 1006:
                        // showConnectError checks the same flag again.
                        if (!notFoundShown) {
                            showConnectError(getString(R.string.not_find_device), getString(R.string.bluetooth_no_fond_device));
                        }
                        break;
                    case 1007:
                        setConnectedState(false);

                        setAnimationState(0);
                        break;
                }
            break;
            // 257 builds the device picker on first use and refreshes its list on later calls.
            case 257:
                showDeviceList();
                break;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_fetalheart_start:
                // Starts measuring only when connected (state 2). The enabled state of the button
                // alone is not relied on.
                if (measureActivity.bluetoothState == 2) {//连接上蓝牙
                    measureActivity.showMeasureFragment(null);//进入测量页面
                }
                break;
            case com.sellarel.widget.R.id.actionbar_left://返回键
                handleBack();
                break;
            case R.id.iv_user_guide_picture://指导图片
                measureActivity.getMeasureProxy().openPictureGuide(getActivity());
                break;
            case R.id.iv_user_guide_video://指导视频
                measureActivity.getMeasureProxy().openVideoGuide(getActivity());
                break;
            default:
                break;
        }
    }


    /**
     * 弹出设备连接失败的对话框
     */
    @Deprecated
    private void showConnectErrorDialog(String title, String message) {
        // Only builds the dialog, and showConnectError shows it. Reconnect clears notFoundShown so
        // the next not-found event can show it again, while exit finishes the activity.
        if (connectDialog == null) {

            ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm() {//重新连接
                    notFoundShown = false;
                    measureActivity.connectDevice();
                    connectDialog.dismiss();
                }

                @Override
                public void onCancel() {//退出测量
                    connectDialog.dismiss();
                    measureActivity.finish();
                }
            };
            connectDialog = new ConfirmDialog(measureActivity, 1, listener, title, message, getString(R.string.alert_restart), getString(R.string.action_exitmeasure)).create();
        }
    }

    /**
     * 显示设备连接失败
     */
    @Deprecated
    private void showConnectError(String title, String message) {
        if (!notFoundShown) {
            notFoundShown = true;
            // The flag is set before this check, so while the activity is finishing, later
            // not-found events are ignored as well.
            if (measureActivity.isFinishing()) {
                return;
            }

            if (connectDialog == null) {
                showConnectErrorDialog(title, message);
            }

            // connectDialog is non-null here because showConnectErrorDialog has just built it if
            // it was missing.
            connectDialog.show();
        }
    }

    //判断是否拥有继续测量胎心监护仪的权限
    private void finishIfMale() {
        // A null value lets the measurement go on; only an explicit true starts the refusal screen
        // and finishes the activity.
        Boolean isMale = AccountProxy.getInstance().getCurrentAccount().isMale();
        if (isMale != null && isMale) {
            getActivity().startActivity(new Intent(getActivity(), RefuseMeausreFetalDialogActivity.class));
            getActivity().finish();
        }
    }

    @Override
    public void handleBack() {

        // Back from the action bar leaves the whole measurement activity, not just this fragment.
        measureActivity.finish();
    }

    private void showDeviceDialog() {

        // Each call inflates a fresh list layout and replaces deviceListView.
        inflater = (LayoutInflater) measureActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        deviceListLayout = inflater.inflate(R.layout.dialog_list, null);
        deviceListView = (ListView) deviceListLayout.findViewById(R.id.device_list);
        // With an existing dialog, showDeviceList now finds deviceListView set and only refills
        // the adapter; without one, a new dialog is built around the freshly inflated layout.
        if (deviceDialog != null) {

            showDeviceList();
            deviceDialog.show();

        } else {
            deviceNames = measureActivity.getDeviceNames();

            deviceDialog = showDeviceSelectDialog(deviceNames);//弹出框
        }


    }

    private void showDeviceList() {
        deviceNames = measureActivity.getDeviceNames();
        // deviceListView is null only before the first picker is built, so showDeviceDialog then
        // builds the dialog with the current names.
        if (deviceListView == null) {
            showDeviceDialog();
        } else {
            // deviceAdapter is set whenever deviceListView is, since the first showDeviceDialog
            // call creates both. The list is replaced, not merged, so names that have gone are
            // dropped.
            deviceAdapter.devices.clear();
            deviceAdapter.devices.addAll(Arrays.asList(deviceNames));
            deviceListView.setAdapter(deviceAdapter);
            deviceAdapter.notifyDataSetChanged();//文字更新
            deviceListView.invalidate();
        }

    }

    private void dismissDeviceDialog() {
        if (this.deviceDialog != null) {
            this.deviceDialog.dismiss();
            // Cleared so a later showDeviceDialog builds a new dialog instead of reshowing this
            // one.
            deviceDialog = null;
        }
    }


    public Dialog showDeviceSelectDialog(String[] deviceNames) {

        this.deviceAdapter = new ShowDeviceAdapter(measureActivity);

        this.deviceAdapter.setDeviceName("BH");

        this.deviceAdapter.devices.addAll(Arrays.asList(deviceNames));
        this.deviceListView.setAdapter(this.deviceAdapter);
        this.deviceAdapter.notifyDataSetChanged();//文字更新

        AlertDialog dlg = new AlertDialog.Builder(measureActivity).setTitle(R.string.use_device_select).setView(this.deviceListLayout).create();
        this.deviceAdapter.setDialog(dlg);
        dlg.setCanceledOnTouchOutside(true);
        // Cancelling with back or a touch outside finishes the activity, so leaving the picker
        // without a choice ends the measurement.
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                measureActivity.finish();
            }
        });
        dlg.show();
        return dlg;
    }
}
