/*
 * Runs the urinalysis connection screen. It builds the layout, plays the waiting animations
 * through uiHandler, starts the device search, and turns Bluetooth states and device messages into
 * view states and dialogs. The lifecycle order matters: onAttach stores the host MeasureActivity,
 * onCreateView looks up the views and posts the animation messages, and onActivityCreated starts
 * the search and replays the activity's current bluetoothState. Later changes arrive through
 * handleDeviceMessage, which routes status codes to the same show methods that
 * dispatchConnectionState uses. After one failure dialog from showConnectFailed, showDisconnected
 * or showDeviceNotFound, dialogsSuppressed hides further ones from those three until the user
 * confirms a reconnect, which resets the layout and searches again.
 */
package com.sellarel.cloud.measure.urinalysis;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.CloudApplication;
import com.sellarel.Constants;
import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.util.ViewAnimator;
import com.sellarel.cloud.base.util.WakeLockHelper;
import com.sellarel.cloud.comp.detect.adapter.ShowDeviceAdapter;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.ConfirmDialog;

import java.util.Arrays;

/**
 * Connection screen for the urinalysis device. It shows connection animations and dialogs
 * according to measureActivity.bluetoothState and the messages received in handleDeviceMessage.
 */
public class UrinalysisConnectFragment extends MeasureBaseFragment implements View.OnClickListener {
    private static final String TAG = null;
    /**
     * 是否显示「检测等待框」。
     */
    private boolean dialogsSuppressed = false;
    /**
     * 是否初始化联动动画。
     */
    private boolean preDrawDone = false;
    /**
     * 设备图片的测量宽度。
     */
    private int screenWidth;
    /**
     * 设备列表对话框的视图。
     */
    private View dialogView;
    /**
     * The image that startHandAnimation slides in from the right with a bounce, starting
     * screenWidth pixels away.
     */
    private ImageView showHandImage;
    private ImageView deviceIcon;
    /**
     * 等待动画所在布局。
     */
    private LinearLayout connectLayout;
    /**
     * Passed together with deviceImage to ViewAnimator.showDeviceAnimation when message 3 arrives.
     */
    private ImageView handImage;
    /**
     * Its measured width, read on the first pre-draw, becomes screenWidth. Message 4 swaps its
     * drawable to the connection animation.
     */
    private ImageView deviceImage;
    /**
     * 等待页面文字提示。
     */
    private TextView statusText;
    /**
     * 开始检测按钮。
     */
    private Button startButton;
    /**
     * 开始检测布局。
     */
    private RelativeLayout startLayout;
    /**
     * 默认检测布局
     */
    private RelativeLayout startDeviceLayout;
    /**
     * Set in onAttach. It supplies bluetoothState, the device names, the search start and
     * finish(), so every later method needs onAttach to have run.
     */
    private MeasureActivity measureActivity;
    /**
     * 已连接检测设备布局。
     */
    private LinearLayout connectImageLayout;
    /**
     * 等待框Dialog。
     */
    private Dialog connectDialog;
    /**
     * Created lazily by showDeviceDialog and set to null when dismissed, so the next opening
     * builds a new dialog and a new adapter.
     */
    private Dialog deviceDialog = null;
    /**
     * Created inside createDeviceDialog. showDeviceDialog stops early while it is still null.
     */
    private ShowDeviceAdapter deviceAdapter;
    private ListView deviceListView = null;
    /**
     * The last name array fetched from the activity by showDeviceDialog and copied into the
     * adapter's list.
     */
    private String[] deviceNames = null;
    /**
     * Animation message codes: 1 starts the hand slide, 3 runs the device animation, and 4 swaps
     * the device drawable. Handling 4 hands the handler and code 3 back to ViewAnimator, the code
     * that runs showDeviceAnimation. onDestroyView clears this handler and sets it to null.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    startHandAnimation();
                    break;
                case 3:
                    ViewAnimator.showDeviceAnimation(handImage, deviceImage, uiHandler);
                    break;
                case 4:
                    // Stops the device animation that is running before its drawable is replaced.
                    deviceImage.clearAnimation();
                    deviceImage.setImageResource(R.drawable.uls_conn_anim);
                    ViewAnimator.playAndNotifyAfter(deviceImage, uiHandler, 3);
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws ClassCastException if the host activity is not a MeasureActivity.
        measureActivity = (MeasureActivity) activity;
    }

    /*
     * 设置actionbar标题
     *
     * @see com.sellarel.cloud.base.MeasureBaseFragment#onVisible()
     */
    @Override
    protected void onVisible() {

        // Builds a custom action bar view with a cancel area, the contact's name as the title, and
        // an optional switch-user icon. All click handling goes to onClick.
        ActionBar actionBar = measureActivity.getSupportActionBar();
        android.support.v7.app.ActionBar.LayoutParams params = new android.support.v7.app.ActionBar.LayoutParams(
                android.support.v7.app.ActionBar.LayoutParams.MATCH_PARENT,
                android.support.v7.app.ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View contentView = LayoutInflater.from(getActivity()).inflate(
                R.layout.custom_actionbar_common, null);

        LinearLayout layout = (LinearLayout) contentView
                .findViewById(com.sellarel.mchat.R.id.ll_action_title);
        TextView title = (TextView) contentView.findViewById(com.sellarel.profile.R.id.actionbar_title);
        title.setTextColor(getResources().getColorStateList(R.color.selector_share_white_font));
        title.setText(measureActivity.getContactPerson().getDisplayName());
        ImageView left1 = (ImageView) contentView.findViewById(com.sellarel.mchat.R.id.actionbar_iv);
        // 是否是临时用户操作
        boolean is_self_enter = measureActivity.getMeasureProxy().getExtra(
                "key_is_self_enter", true);
        // With key_is_self_enter (default true), the title shows the switch icon, and tapping it
        // calls switchUser through onClick. Otherwise the title has no click listener.
        if (is_self_enter) {
            left1.setImageResource(R.drawable.guideview_ic_cutoveruser);
            layout.setOnClickListener(this);
        }
        RelativeLayout cancelLayout = (RelativeLayout) contentView.findViewById(com.sellarel.widget.R.id.actionbar_left);
        // The left area finishes the activity through onClick.
        cancelLayout.setOnClickListener(this);
        ImageView cancelBg = (ImageView) contentView.findViewById(R.id.actionbar_left_img);
        cancelBg.setImageResource(R.drawable.personalinformationview_ic_cancel);
        TextView cancelText = (TextView) contentView.findViewById(R.id.actionbar_right_text);
        cancelText.setText(getResources().getString(R.string.input_title));
        RelativeLayout inputLayout = (RelativeLayout) contentView.findViewById(com.sellarel.mchat.R.id.actionbar_right);
        inputLayout.setOnClickListener(this);

        if (actionBar != null) {
            actionBar.setCustomView(contentView, params);
            // 16 is ActionBar.DISPLAY_SHOW_CUSTOM, so only the custom view stays on. The other
            // display options are cleared.
            actionBar.setDisplayOptions(16);
            actionBar.setDisplayShowCustomEnabled(true);
            inputLayout.setVisibility(View.GONE);
            // Removes the toolbar's default content insets so the custom view can span the full
            // width. The cast assumes the parent of the custom view is a Toolbar.
            if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
                Toolbar toolbar = (Toolbar) actionBar.getCustomView().getParent();
                toolbar.setContentInsetsAbsolute(0, 0);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_urinalysis_connect, container, false);

        ImageView ivConnectFlag = (ImageView) view.findViewById(R.id.pressure_connect_flag_iv);
        statusText = (TextView) view.findViewById(R.id.pressure_connect_textTV);
        statusText.setText(R.string.measure_connect_open_device_urinalysis); // 连接其他设备保持默认不变，仅尿液 命名不同
        statusText.setVisibility(View.VISIBLE);
        showHandImage = (ImageView) view.findViewById(R.id.iv_showhand);
        deviceIcon = (ImageView) view.findViewById(R.id.iv_device);
        connectLayout = (LinearLayout) view.findViewById(R.id.pressure_connect_in_ll);
        startButton = (Button) view.findViewById(R.id.pressure_connect_start_btn);

        TextView version = (TextView) view.findViewById(R.id.constans_version);//尿常规测试版本显示

        CheckBox auto_test = (CheckBox) view
                .findViewById(R.id.auto_test);

        startLayout = (RelativeLayout) view.findViewById(R.id.rl_conect_start);
        connectImageLayout = (LinearLayout) view.findViewById(R.id.ll_connect_image);
        startDeviceLayout = (RelativeLayout) view.findViewById(R.id.rl_start_dev);

        // Each new view starts with auto_test stored as false. Only a later checkbox toggle writes
        // true.
        saveAutoTest(false);


        auto_test.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveAutoTest(isChecked);

            }
        });
        version.setText(Constants.V_URINALYSIS);
        deviceImage = (ImageView) view.findViewById(R.id.iv_dev);
        handImage = (ImageView) view.findViewById(R.id.iv_hand);

        // The listener stays registered and runs before every frame. preDrawDone limits the work
        // to the first frame, when the width is known, and returning true lets drawing go on.
        deviceImage.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public boolean onPreDraw() {
                        if (!preDrawDone) {
                            screenWidth = deviceImage.getMeasuredWidth();
                            preDrawDone = true;
                            // Starts the hand slide 300 ms after the width is measured, so
                            // screenWidth is no longer 0 when startHandAnimation reads it.
                            uiHandler.sendEmptyMessageDelayed(1, 300);
                        }
                        return true;
                    }
                });

        // Starts the device animation 500 ms after the view is created, independent of the
        // pre-draw timing.
        Message msg2 = Message.obtain();
        msg2.what = 3;
        uiHandler.sendMessageDelayed(msg2, 500);

        ViewAnimator.playFrameAnimationOnce(ivConnectFlag, R.anim.connect_device);

        return view;
    }

    /**
     * Writes the flag to the private "Urine" preferences file. apply() saves it without blocking
     * the UI thread.
     */
    private void saveAutoTest(boolean isChecked) {
        SharedPreferences.Editor spEditor = measureActivity.getSharedPreferences(
                "Urine", Context.MODE_PRIVATE).edit();
        spEditor.putBoolean("auto_test", isChecked);
        spEditor.apply();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        startButton.setOnClickListener(this);
        onRecipeChanged();
        // Drops any dialog still held and re-enables dialogs before the search starts, so failures
        // reported from here on can show a dialog.
        if (connectDialog != null)
            connectDialog.dismiss();
        dialogsSuppressed = false;
        // The search starts first, then the current state is checked. For states -1, 4 and 5,
        // checkBluetoothState calls searchDevice a second time.
        searchDevice();
        checkBluetoothState();
    }

    /** Opens the analyser: the search starts (again), its finds fill the device list. */
    private void searchDevice() {
        // Called from onActivityCreated, from checkBluetoothState and from a reconnect
        // confirmation.
        measureActivity.connectDevice();
    }

    /**
     * For example, state 2 goes through dispatchConnectionState to showConnected and the ready
     * layout, state 3 shows the connecting text, and state 6 shows the unsupported-device dialog.
     */
    private void checkBluetoothState() {
        Log.w(this.getClass().getSimpleName(),
                "comeBackDealWith$bluetooth_state：" + measureActivity.bluetoothState + "|"
                        + measureActivity.hashCode());
        /*
		 * 如果蓝牙的状态不为空闲状态，则进行下面判断 可能的状态如下：
		 *
		 * <li>取消连接及连接失败 <li>正在连接 <li>连接成功
		 *
		 * 当且仅当 蓝牙的状态不为取消连接和不为连接失败时，才有可能进行「提示框的弹出」
		 */
        if (measureActivity.bluetoothState != 0) {
            // States -1, 4 and 5 search again and re-enable dialogs. Other non-zero states are
            // shown through dispatchConnectionState, and 0 does nothing.
            if (measureActivity.bluetoothState == -1
                    || measureActivity.bluetoothState == 4
                    || measureActivity.bluetoothState == 5) {
                searchDevice();
                dialogsSuppressed = false;
            } else {
                dispatchConnectionState();
            }
        }
    }

    private void onRecipeChanged() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.sellarel.widget.R.id.actionbar_left) {
            measureActivity.finish();
        } else if (id == com.sellarel.mchat.R.id.actionbar_right) {
            // 右侧按钮不做处理
        } else if (id == com.sellarel.mchat.R.id.ll_action_title) {
            measureActivity.switchUser();
        } else if (id == R.id.pressure_connect_start_btn && measureActivity.bluetoothState == 2) {
            measureActivity.showMeasureFragment(null);
        }
    }

    @Override
    public void onDestroyView() {
        // Dialogs are suppressed as the view goes away, so failure callbacks that arrive
        // afterwards show nothing through the three gated methods.
        WakeLockHelper.releaseWakeLock();
        dialogsSuppressed = true;
        if (connectDialog != null) {
            connectDialog.dismiss();
            connectDialog = null;
        }
        // Removing every pending message and dropping the handler keeps queued animation steps
        // from touching destroyed views.
        if (uiHandler != null) {
            uiHandler.removeMessages(1);
            uiHandler.removeMessages(2);
            uiHandler.removeMessages(3);
            uiHandler.removeMessages(4);
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        super.onDestroyView();
    }


    /**
     * The dialog is created only while connectDialog is null; showConnectMessage clears it first, so
     * each failure shows its own title and message.
     */
    private void showConnectDialog(String title, String message) {

        // Builds the dialog but does not show it; showConnectMessage calls show() right after.
        // Confirm reconnects and cancel leaves the measurement.
        if (connectDialog == null) {
            ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    // The reconnect order is: close the device list and this dialog, re-enable
                    // dialogs, restore the search layout, stop the measurement in the base class,
                    // then search again.
                    dismissDeviceDialog();
                    connectDialog.dismiss();
                    dialogsSuppressed = false;
                    resetToStartState();
                    onMeasureStop();
                    searchDevice();
                }

                // Undoes showReadyState: it hides the start button and start layout and shows the
                // device and connection-image layouts with the opening prompt.
                private void resetToStartState() {
                    statusText.setText(R.string.measure_connect_open_device_urinalysis);
                    startButton.setVisibility(View.GONE);


                    startDeviceLayout.setVisibility(View.VISIBLE);
                    startLayout.setVisibility(View.GONE);
                    connectImageLayout.setVisibility(View.VISIBLE);

                }

                @Override
                public void onCancel() {
                    connectDialog.dismiss();
                    // Cancelling this dialog ends the whole measurement activity, not just the
                    // dialog.
                    measureActivity.finish();
                }
            };
            connectDialog = new ConfirmDialog(measureActivity, 1, listener, title, message,
                    getString(R.string.reconnect), getString(R.string.action_exitmeasure)).build();
        }
    }

    /**
     * 显示蓝牙提示框。蓝牙连接状态会使用。
     *
     * @param title   提示标题
     * @param message 提示信息
     */
    private void showConnectMessage(String title, String message) {
        // Set before the checks, so further failure dialogs are suppressed even when this call
        // shows nothing. Only a reconnect confirmation or a newly created view clears the flag
        // again.
        dialogsSuppressed = true;

        // While the activity is inactive, nothing is shown, but the flag stays set. A later
        // failure therefore stays silent until a reconnect or a new view.
        if (measureActivity == null || !measureActivity.isActive)
            return;
        // The old dialog is dismissed and dropped so that showConnectDialog builds a new one with
        // this title and message.
        if (connectDialog != null) {
            connectDialog.dismiss();
            connectDialog = null;
        }
        showConnectDialog(title, message);
        // Not null here, because showConnectDialog has just built it.
        connectDialog.show();
    }

    private void startMeasureIfConnected() {
        // States 2 and 3 start a measurement.
        if (measureActivity.bluetoothState == 2 || measureActivity.bluetoothState == 3) {
            measureActivity.showMeasureFragment(null);
        }
    }

    private void logDeviceList() {
        Log.v(TAG, "showDeviceList");
    }

    private void showDeviceDialog() {
        // Refreshed on every call, so reopening the list shows the names the activity holds at
        // that moment.
        deviceNames = measureActivity.getDeviceNames();
        // The list dialog and its adapter are created whenever no list dialog exists and are then
        // refilled with the current device names.
        if (deviceDialog == null) {
            deviceDialog = createDeviceDialog((String[]) null);
        }
        if (deviceAdapter == null) {
            return;
        }
        // The adapter's list is replaced, not appended to, so names from an earlier search do not
        // remain.
        deviceAdapter.devices.clear();
        deviceAdapter.devices.addAll(Arrays.asList(deviceNames));
        deviceAdapter.notifyDataSetChanged();
        deviceListView.invalidate();
        // The list is shown unless the fragment is detached and the dialog is already showing.
        if (!this.isDetached() || !deviceDialog.isShowing()) {
            deviceDialog.show();
        }
    }

    private void dismissDeviceDialog() {

        // Dropping the reference makes the next showDeviceDialog build a fresh dialog and adapter.
        if (deviceDialog != null) {
            deviceDialog.dismiss();
            deviceDialog = null;
        }
    }

    private void dismissConnectDialog() {

        // Unlike dismissDeviceDialog, this keeps the reference, so showConnectDialog would not
        // build a new dialog until something sets it to null.
        if (connectDialog != null && connectDialog.isShowing())
            connectDialog.dismiss();
    }

    private void dispatchConnectionState() {
        int state = measureActivity.bluetoothState;

        // Maps bluetoothState to a view state. 0 and any unlisted value leave the screen
        // unchanged.
        switch (state) {
            case 2: // 连接成功
                showConnected();
                break;
            case 3:
                showConnecting();
                break;
            case -1:
                showConnectFailed();
                break;
            case 4:
                showDisconnected();
                break;
            case 5:
                showDeviceNotFound();
                break;
            case 6:
                showUnsupportedDevice();
                break;
            default:
                break;
        }
    }

    /**
     * 正在连接。
     */
    @SuppressLint("NewApi")
    private void showConnecting() {
        // Only the prompt text changes. No dialog is shown or closed in the connecting state.
        statusText.setText(R.string.measure_connect_open_device_in);
        CloudApplication.isSdkAtLeast(13);
    }

    /**
     * 连接上设备。
     */
    private void showConnected() {
        // Any failure dialog still showing is closed before the ready layout appears.
        dismissConnectDialog();
        // 连接上可以开始检测状态
        showReadyState();
    }

    /**
     * 设备已连接，准备就绪状态。
     */
    private void showReadyState() {
        startButton.setVisibility(View.VISIBLE);
        startButton.setEnabled(true);

        startDeviceLayout.setVisibility(View.GONE);
        startLayout.setVisibility(View.VISIBLE);
        // INVISIBLE, not GONE, keeps the image's space in the layout, so the surrounding views do
        // not shift.
        connectImageLayout.setVisibility(View.INVISIBLE);
        statusText.setText(R.string.uls_pre_test_start);
        statusText.setVisibility(View.VISIBLE);
    }

    /**
     * 连接失败。
     */
    private void showConnectFailed() {
        // The button stays disabled until showReadyState enables it again.
        startButton.setEnabled(false);

        // Only the first failure after dialogs are re-enabled shows a dialog. showConnectMessage
        // sets the flag again at once.
        if (!dialogsSuppressed) {
            showConnectMessage(getString(R.string.bluetooth_connection_failure),
                    getString(R.string.bluetooth_connection_mistakes));
        }

    }

    /**
     * 已断开连接
     */
    private void showDisconnected() {
        startButton.setEnabled(false);
        // Reached from state 4 the check always passes. Reached from message 1014 in state 0 or 3,
        // the method only disables the button.
        if (measureActivity.bluetoothState != 0
                && measureActivity.bluetoothState != 3) {

            if (!dialogsSuppressed) {
                showConnectMessage(getString(R.string.bluetooth_connection_error),
                        getString(R.string.bluetooth_disconnect));
            }
        }

    }

    /**
     * 手机不支持当前的检测设备。
     */
    private void showUnsupportedDevice() {
        // Not gated by dialogsSuppressed and does not set it. The single-button dialog's confirm
        // finishes the activity.
        ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                connectDialog.dismiss();
                measureActivity.finish();
            }

            @Override
            public void onCancel() {
                // do nothing.
            }
        };
        // The previous dialog is closed, and its reference is overwritten by the new dialog on the
        // next line.
        dismissConnectDialog();
        connectDialog = new ConfirmDialog(measureActivity, 0, listener,
                getString(R.string.device_not_support),
                getString(R.string.device_not_support_details),
                getString(com.sellarel.subscribe.R.string.public_submit), null).build();
        connectDialog.show();
    }

    /**
     * 没有寻找到检测设备。
     */
    private void showDeviceNotFound() {
        // Gated like showConnectFailed, so repeated not-found reports produce one dialog until a
        // reconnect.
        if (!dialogsSuppressed) {
            showConnectMessage(getString(R.string.not_find_device),
                    getString(R.string.bluetooth_no_fond_device));
        }

    }

    @Override
    public void handleDeviceMessage(Message msg) {
        Log.v(TAG, "recv msg =" + msg.what + ", arg1=" + msg.arg1 + ", arg2=" + msg.arg2);

        // what selects the kind of message. For 512 the device status code is in arg1, and 513
        // means a connection is in progress.
        switch (msg.what) {
            case 256:// 蓝牙设备列表
                // The device-list notice is only logged. The list itself is opened by message 257.
                logDeviceList();
                break;
            case 257:// 打开连接列表
                showDeviceDialog();
                break;
            case 258:// 关闭连接列表
                dismissDeviceDialog();
                break;
            case 512:
                switch (msg.arg1) {
                    case 1002:
                        onDeviceReady();
                        break;
                    case 1005:
                        onDeviceRestored();
                        break;
                    case 1006:
                        showDeviceNotFound();
                        break;
                    case 1012:
                        ((MeasureActivity) getActivity()).onDeviceConnected();
                        showConnected();
                        break;
                    case 1013:
                        showConnectFailed();
                        break;
                    case 1014:
                        showDisconnected();
                        break;
                    case 1015:
                        // Starts the measurement only in states 2 or 3. Other states ignore the
                        // message.
                        startMeasureIfConnected();
                        break;
                    default:
                        break;
                }
                break;
            case 513:
                showConnecting();
                break;

            default:
                break;
        }

    }

    /**
     * Inflates the list layout, wires a new adapter and wraps both in an AlertDialog. Its
     * parameter is not read; the names are filled in later by showDeviceDialog.
     */
    public Dialog createDeviceDialog(String[] deviceNames) {
        LayoutInflater factory = (LayoutInflater) measureActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialogView = factory.inflate(R.layout.dialog_list, null);
        deviceListView = (ListView) dialogView.findViewById(R.id.device_list);
        deviceAdapter = new ShowDeviceAdapter(measureActivity);
        deviceListView.setAdapter(deviceAdapter);
        deviceAdapter.setDeviceName("Urine-");// 只对URINE进行过滤
        deviceAdapter.notifyDataSetChanged();
        AlertDialog connectListDialog = new AlertDialog.Builder(measureActivity)
                .setTitle(R.string.use_device_select).setView(dialogView).create();
        // A touch outside counts as a cancel, which the next listener turns into finishing the
        // activity.
        connectListDialog.setCanceledOnTouchOutside(true);
        connectListDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                measureActivity.finish();
            }
        });
        // The adapter keeps the dialog so that it can act on it itself.
        deviceAdapter.setDialog(connectListDialog);
        return connectListDialog;
    }

    public void startHandAnimation() {

        // Moves the hand from screenWidth pixels to the right back to 0. For a 300 px wide device
        // image, each 10 s pass runs from x=+300 to 0 with a bounce at the end.
        TranslateAnimation animation = new TranslateAnimation(screenWidth, 0, 0, 0);
        animation.setDuration(10000);
        // A repeat count of 200 gives 201 passes in total.
        animation.setRepeatCount(200);
        animation.setInterpolator(measureActivity, android.R.anim.bounce_interpolator);
        showHandImage.startAnimation(animation);

    }

    @Override
    public void handleBack() {
        // Back leaves the measurement activity instead of returning to a previous fragment.
        measureActivity.finish();
    }

    private void onDeviceReady() {
    }

    private void onDeviceRestored() {
    }

}
